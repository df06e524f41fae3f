/*
 * Cycles through an array of bitmaps on a wall-clock timer. Each nextFrame call checks
 * elapsedRealtime against frameDuration and steps to the following frame, wrapping at the end.
 * clone gives a shallow copy that shares the bitmap array but keeps its own frame index and timer.
 */
package com.prirotor.feedingfrenzy.graphics;

import android.graphics.Bitmap;
import android.os.SystemClock;

public class AnimatedBitmap implements Cloneable {

  private Bitmap[] frames;
  private int currentFrame;
  /**
   * Starts at 0, so with two or more frames the first nextFrame call nearly always advances.
   */
  private long lastFrameTime;
  private int frameDuration;

  public AnimatedBitmap(Bitmap[] bitmaps) {
    frames = bitmaps;
    currentFrame = 0;
  }

  public int getWidth() {
    return frames.length > 0 ? frames[0].getWidth() : 0;
  }

  public void setFrameDuration(int duration) {
    frameDuration = duration;
  }

  public int getHeight(){
    return frames.length > 0 ? frames[0].getHeight() : 0;
  }

  public Bitmap getCurrentFrame() {
    return frames[currentFrame];
  }

  @Override
  public Object clone() {
    Object retval = null;

    try {
      retval = super.clone();
    }
    catch (CloneNotSupportedException clonenotsupportedexception) {
      clonenotsupportedexception.printStackTrace();
    }
    return retval;
  }

  public Bitmap nextFrame() {
    Bitmap currentBitmap = null;
    long tnow;
    long time_elapsed;
    int numFrames = frames.length;

    if (numFrames == 0) {
      currentBitmap = null;
    }
    else {
      tnow = SystemClock.elapsedRealtime();
      time_elapsed = tnow - lastFrameTime;
      // With frameDuration left at 0, every call advances; a single frame never advances. Example:
      // with 3 frames and a duration of 100, frame 2 wraps to frame 0 once 120 ms have passed.
      if (numFrames > 1 && time_elapsed >= frameDuration) {
        lastFrameTime = tnow;
        currentFrame ++;
        currentFrame %= numFrames;
      }
      currentBitmap = frames[currentFrame];
    }

    return currentBitmap;
  }
}
