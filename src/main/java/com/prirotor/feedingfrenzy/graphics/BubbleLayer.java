/*
 * Rising bubble effect. update retires bubbles whose bottom has passed above the cutoff rect's
 * top, moves the rest, and spawns at most one new bubble per call once spawnInterval has passed;
 * draw paints each bubble with its own scale and alpha. Sprites come from and return to a
 * SpritePool. Each bubble freezes whichever frame of the shared layer bitmap was showing when it
 * spawned, so setBitmap must be called before the first spawn.
 */
package com.prirotor.feedingfrenzy.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import com.prirotor.feedingfrenzy.curve.CurvePoint;
import com.prirotor.feedingfrenzy.curve.PiecewiseCurve;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class BubbleLayer implements Layer {

  private Rect bounds;
  private Rect cutoff;
  private PiecewiseCurve speedCurve;
  private Paint paint;
  private Random random;
  private Matrix matrix;
  private RectF tmpRect;
  private AnimatedBitmap bitmap;
  private SpritePool pool;
  /**
   * Live bubbles in spawn order; draw paints them in this order, so newer ones overlap older ones.
   */
  private ArrayList bubbles;
  private float scale;
  /**
   * Starts at 0, so unless spawnInterval exceeds the time since boot, the first update spawns at
   * once.
   */
  private long lastSpawnTime;
  private long spawnInterval;

  public BubbleLayer() {
    bounds = new Rect();
    cutoff = new Rect();
    tmpRect = new RectF();
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setDither(true);
    paint.setFilterBitmap(true);
    matrix = new Matrix();
    scale = 1.0f;
    pool = new SpritePool();
    bubbles = new ArrayList();
    random = new Random(SystemClock.uptimeMillis());
    initSpeedCurve();
  }

  /**
   * elapsedMillis is in ms and velocities are per second: 250 ms at vy -200 moves 50 px up. The scale grows
   * by scaleSpeed per second.
   */
  private void advance(long elapsedMillis, Sprite sprite) {
    float f = elapsedMillis / 1000F;
    sprite.x = sprite.x + f * sprite.vx;
    sprite.y = sprite.y + f * sprite.vy;
    sprite.scale = sprite.scale + f * sprite.scaleSpeed;
  }

  private void drawBubble(Canvas canvas, Sprite sprite) {
    // The bubble's own scale, multiplied by the layer-wide scale.
    float f = sprite.scale * scale;
    Bitmap bitmap = sprite.image.nextFrame();

    matrix.reset();
    matrix.postScale(f, f);
    matrix.postTranslate(sprite.x, sprite.y);
    canvas.save();
    canvas.concat(matrix);
    // Opacity from 0 to 1. spawnBubble keeps it below 1/1.5, so the paint alpha stays below 170.
    int i = (int) (255F * sprite.alpha);
    paint.setAlpha(i);
    canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
    canvas.restore();
  }

  private boolean isOffscreen(Sprite sprite) {
    sprite.getBounds(tmpRect);
    // Screen y grows downward, so a rising bubble is dropped once its whole bounds lie above
    // cutoff.top.
    return tmpRect.bottom < cutoff.top;
  }

  private void initSpeedCurve() {
    PiecewiseCurve piecewisecurve = new PiecewiseCurve();
    piecewisecurve.add( new CurvePoint(0F, 0F));
    piecewisecurve.add( new CurvePoint(0.3F, 0.5F));
    piecewisecurve.add( new CurvePoint(1.0F, 1.0F));
    speedCurve = piecewisecurve;
  }

  private Sprite spawnBubble() {
    Sprite sprite = pool.obtain();
    // nextInt(200) yields 0 to 199, so the upward speed is 100 to 299 px per second.
    sprite.vy = -(100 + random.nextInt(200));
    int i = random.nextInt(3);
    // Drift magnitude of 0, 1 or 2 px per second with a random sign.
    sprite.vx = (random.nextBoolean() ? -1 : 1) * i;
    sprite.x = bounds.left + bounds.width() * random.nextFloat();
    sprite.y = bounds.top + bounds.height() * random.nextFloat();
    sprite.spare1 = 0.01F;
    sprite.scaleSpeed = 0.02F;
    sprite.alpha = random.nextFloat() / 1.5F;
    // Scale starts between 0.5 and 1.0 and grows by scaleSpeed per second in advance.
    sprite.scale = 0.5F + random.nextFloat() / 2.0F;
    // A one-frame AnimatedBitmap holding the frame the shared bitmap shows now, so later animation
    // of the layer bitmap doesn't change this bubble.
    sprite.image = new AnimatedBitmap(new Bitmap[]{
        bitmap.nextFrame()
    });
    return sprite;
  }

  @Override
  public int findTarget(Fish fish, int targetFlag) {
    // Bubbles are never hit targets; -1 lets LayerStack try the next layer.
    return -1;
  }

  public void clear() {
    Iterator iterator = bubbles.iterator();
    // Every bubble goes back to the pool, and removal goes through the iterator to avoid
    // concurrent modification.
    while (iterator.hasNext()) {
      Sprite sprite = (Sprite) iterator.next();
      pool.recycle(sprite);
      iterator.remove();
    }
  }

  public void setSpawnInterval(long interval) {
    spawnInterval = interval;
  }

  @Override
  public void draw(Canvas canvas) {
    for (Iterator iterator = bubbles.iterator(); iterator.hasNext();
        drawBubble(canvas, (Sprite) iterator.next())) {
    }
  }

  public void setBounds(Rect rect) {
    bounds.set(rect);
  }

  public void setBitmap(AnimatedBitmap frames) {
    bitmap = frames;
  }


  @Override
  public void update(long elapsedMillis) {
    Sprite sprite;
    // Removal goes through the iterator so the list can shrink mid-loop; an off-screen bubble is
    // recycled without a final move.
    for (Iterator iterator = bubbles.iterator(); iterator.hasNext(); ) {
      sprite = (Sprite) iterator.next();
      if (isOffscreen(sprite)) {
        iterator.remove();
        pool.recycle(sprite);
      }
      else {
        advance(elapsedMillis, sprite);
      }
    }

    long time_now = SystemClock.elapsedRealtime();
    // At most one bubble per update, however long the gap; a spawnInterval of 0 spawns one on
    // every call.
    if (lastSpawnTime + spawnInterval <= time_now) {
      lastSpawnTime = time_now;
      sprite = spawnBubble();
      bubbles.add(sprite);
    }
  }

  public void setCutoff(Rect rect) {
    cutoff.set(rect);
  }
}
