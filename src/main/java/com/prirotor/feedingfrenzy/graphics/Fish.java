/*
 * A fish sprite that picks one of several AnimatedBitmaps by size and scales it so its shorter
 * side matches targetSize. It enlarges the sprite further as size nears maxSize and mirrors it
 * horizontally when facing right. move updates position and facing, while centerAt, getWidth and
 * getHeight reuse the same scale, so layout matches drawing. setFrames and setMaxSize must be
 * called before anything that draws or measures.
 */
package com.prirotor.feedingfrenzy.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public class Fish implements Layer {

  private Paint paint;
  private int score;        /// fish score in game
  private int size;
  private int maxSize;
  private Point position;
  private int facing;
  private Matrix matrix;
  private int targetSize;   /// the size of fish bitmap view
  private int growthFactor;
  private AnimatedBitmap[] frames;

  public Fish() {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setDither(true);
    paint.setFilterBitmap(true);
    paint.setColor(Color.RED);
    paint.setStrokeWidth(3.0F);
    position = new Point();
    facing = 1;
    matrix = new Matrix();
    targetSize = 20;
    growthFactor = 1;
  }

  /**
   * Example: targetSize 20 and a 40x60 frame give 0.5; growthFactor 1, size 50 and maxSize 100
   * multiply that by 1.2, giving 0.6.
   */
  private float computeScale() {
    AnimatedBitmap currentFrame = currentFrame();
    float scale = 1.0F;

    if (targetSize > 0 && currentFrame != null) {
      int scale_base = Math.min(currentFrame.getWidth(), currentFrame.getHeight());
      scale = (float) targetSize / scale_base;
    }

    float result = 1.1F + 0.2F * growthFactor * size / maxSize;
    scale *= result;

    return scale;
  }

  private AnimatedBitmap currentFrame() {
    // Maps size onto the frames array: with 4 frames and maxSize 99, size 50 picks 4*50/100 = 2.
    // Because setSize caps size at maxSize, the index stays below frames.length for non-negative
    // sizes.
    return frames[frames.length * size / (1 + maxSize)];
  }

  public int getScore() {
    return score;
  }


  @Override
  public int findTarget(Fish fish, int targetFlag) {
    return -1;
  }

  public void setTargetSize(int size) {
    targetSize = size;
  }

  public void move(int dx, int dy) {
    position.offset(dx, dy);
    if (dx > 0) {
      facing = 1;
    }
    else if (dx < 0) {
      facing = -1;
    }
  }

  @Override
  public void draw(Canvas canvas) {
    drawAt(canvas, position.x, position.y);
  }

  public void drawAt(Canvas canvas, int x, int y) {
    AnimatedBitmap animation = currentFrame();
    Bitmap frame = animation.nextFrame();

    if (frame != null) {
      float scale = computeScale();
      matrix.reset();
      // Scaling x by -scale flips the image into negative x. The extra translate by its scaled
      // width moves it back, so position stays the top-left corner.
      if(facing > 0){
        matrix.postScale(-scale, scale);
        matrix.postTranslate(scale * frame.getWidth(), 0);
      }else{
        matrix.postScale(scale, scale);
      }
      matrix.postTranslate(x, y);
      canvas.save();
      canvas.concat(matrix);
      canvas.drawBitmap(frame, 0.0F, 0.0F, paint);
      canvas.restore();
    }
  }

  public int getSize() {
    return size;
  }

  public void setFrames(AnimatedBitmap[] bitmaps) {
    frames = bitmaps;
  }

  public void setScore(int s) {
    score = s;
  }

  public void centerAt(int x, int y) {
    AnimatedBitmap currentframe = currentFrame();
    float scale = computeScale();

    // Position is the top-left corner, so half the scaled frame size is subtracted to center the
    // fish on x, y.
    position.set((int) (x - 0.5F * currentframe.getWidth() * scale),
                 (int) (y - 0.5F * currentframe.getHeight() * scale));
  }

  @Override
  public void update(long l) {
  }

  public Point getPosition() {
    return position;
  }

  public void setGrowthFactor(int factor) {
    growthFactor = factor;
  }

  public int getWidth() {
    float scale = computeScale();
    return (int) (scale * getCurrentBitmap().getWidth());
  }

  public void grow(int amount) {
    setSize(amount + size);
  }

  public int getHeight() {
    float scale = computeScale();
    return (int) (scale * getCurrentBitmap().getHeight());
  }

  public void setSize(int s) {
    // Sizes above maxSize are clamped to maxSize, so grow can't push the frame index past the
    // array.
    s = Math.min(maxSize, s);
    size = s;
  }

  public void reset() {
    size = 0;
    score = 0;
  }

  public void setMaxSize(int s) {
    maxSize = s;
  }

  public Bitmap getCurrentBitmap() {
    return currentFrame().getCurrentFrame();
  }
}
