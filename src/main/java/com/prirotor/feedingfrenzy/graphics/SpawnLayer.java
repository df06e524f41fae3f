/*
 * Spawns moving sprites from a set of SpriteLayer templates. addSprite adds a template and adds
 * its speed to a running total. recomputeWeights turns those speeds into a cumulative
 * PiecewiseCurve, so a uniform random number picks a template with probability proportional to its
 * speed. Each update first updates every template, then, once the jittered spawn time arrives,
 * takes a sprite from each chosen template and places it just off an edge of bounds.
 * recomputeWeights must run after the last addSprite and before the first spawn.
 */
package com.prirotor.feedingfrenzy.graphics;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;

import com.prirotor.feedingfrenzy.curve.CurvePoint;
import com.prirotor.feedingfrenzy.curve.PiecewiseCurve;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class SpawnLayer implements Layer {
  /**
   * SpriteLayer templates; a template's list index is the value the weight curve returns.
   */
  private ArrayList sprites;
  private Random sizeRandom;
  private Random jitterRandom;
  private RectF bounds;
  private PiecewiseCurve weightCurve;
  private Random weightRandom;
  /**
   * Sum of template speeds since the last recomputeWeights, which resets it to 0.
   */
  private float totalWeight;
  private long spawnCount;
  private long baseInterval;
  private long jitter;
  /**
   * Starts at 0, so the first update spawns.
   */
  private long nextSpawnTime;

  public SpawnLayer() {
    bounds = new RectF();
    sprites = new ArrayList();
    sizeRandom = new Random();
    jitterRandom = new Random();
    weightRandom = new Random();
    weightCurve = new PiecewiseCurve();
  }

  private void spawnSprites(int num) {
    for (int i = 0; i < num; i++) {
      int index;

      do {
        float r = weightRandom.nextFloat();
        // Draws are retried until the curve yields an index inside the template list.
        index = (int) weightCurve.valueAt(r);
      } while (index < 0 || index >= sprites.size());

      SpriteLayer template = (SpriteLayer) sprites.get(index);
      spawnSprite(template);
    }
  }

  private int nextSpawnCount() {
    long tnow = SystemClock.uptimeMillis();

    if (tnow < nextSpawnTime) {
      return 0;
    }

    float r = jitterRandom.nextFloat();
    // Maps r from [0, 1) to [-1, 1). With baseInterval 2000 and jitter 500, the next spawn comes
    // 1500 to 2500 ms later.
    r = (r * 2.0F) - 1.0F;
    nextSpawnTime = (long) (tnow + baseInterval + jitter * r);

    // Every due spawn yields the full spawnCount at once.
    return (int) spawnCount;
  }

  /**
   * Speeds come from the template velocities with random signs. The sprite starts just outside
   * one of the two edges it moves away from, so it travels inward. Positions span 0 to width and 0
   * to height, not bounds.left and bounds.top.
   */
  private void spawnSprite(SpriteLayer template) {
    Sprite sprite = template.spawn();
    // Object.clone copies fields shallowly, so the sprite shares the template's bitmaps but keeps
    // its own frame index and timer.
    sprite.image = (AnimatedBitmap) template.getFrames().clone();
    sprite.vx =  (sizeRandom.nextBoolean() ? -1 : 1) * template.getVelocityX();
    sprite.vy = (sizeRandom.nextBoolean() ? -1 : 1) * template.getVelocityY();
    float spr_size_w = template.getFrameWidth();
    float spr_size_h = template.getFrameHeight();

    if (sprite.vx > 0) {
      if (sprite.vy > 0) {
        if (sizeRandom.nextBoolean()) {
          sprite.x = sizeRandom.nextFloat() * bounds.width();
          sprite.y = -spr_size_h;
        }
        else {
          sprite.x = -spr_size_w;
          sprite.y = sizeRandom.nextFloat() * bounds.height();
        }
      }
      else {
        if (sizeRandom.nextBoolean()) {
          sprite.x = sizeRandom.nextFloat() * bounds.width();
          sprite.y = bounds.height();
        }
        else {
          sprite.x = -spr_size_w;
          sprite.y = sizeRandom.nextFloat() * bounds.height();
        }
      }
    }
    else {
      if (sprite.vy > 0) {
        if (sizeRandom.nextBoolean()) {
          sprite.x = bounds.width();
          sprite.y = sizeRandom.nextFloat() * bounds.height();
        }
        else {
          sprite.x = sizeRandom.nextFloat() * bounds.width();
          sprite.y = -spr_size_h;
        }
      }
      else {
        if (sizeRandom.nextBoolean()) {
          sprite.x = bounds.width();
          sprite.y = sizeRandom.nextFloat() * bounds.height();
        }
        else {
          sprite.x = sizeRandom.nextFloat() * bounds.width();
          sprite.y = bounds.height();
        }
      }
    }

    float centerx = sprite.x + spr_size_w / 2F;
    float centery = sprite.y + spr_size_h / 2F;

    if (bounds.contains(centerx, centery)) {
      Log.w("",
            String.format("outside: rect<%d, %d>-<%d, %d>, sprite size<%d, %d>, speed<%d, %d>, position<%d,  %d>",
                          (int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom,
                          (int) spr_size_w, (int) spr_size_h,
                          (int)sprite.vx, (int)sprite.vy, (int)sprite.x, (int)sprite.y));
    }
  }

  @Override
  public int findTarget(Fish fish, int targetFlag) {
    // -1 on a miss, as the other layers decline, so the stack asks the next layer.
    int result = -1;

    for (Iterator iterator = sprites.iterator();iterator.hasNext();) {
      SpriteLayer sprite = (SpriteLayer) iterator.next();
      // The first template reporting a hit ends the search; the result is its layer number, not
      // its list index.
      Sprite hit = sprite.takeHit(fish, sprite.getLayer() <= targetFlag);
      if (hit != null) {
        result = sprite.getLayer();
        break;
      }
    }

    return result;
  }

  public void recomputeWeights() {
    weightCurve.clear();
    int numSprites = sprites.size();
    float accumulated = 0.0f;

    for (int i = 0; i < numSprites; i++) {
      SpriteLayer template = (SpriteLayer) sprites.get(i);
      float fraction = template.getSpeed() / totalWeight;
      // Example: speeds 1 and 3 give points (0, 0) and (0.25, 1), so a random 0.1 picks template 0
      // and 0.6 picks template 1.
      weightCurve.add(new CurvePoint(accumulated, i));
      accumulated += fraction;
    }
    weightCurve.printDebug();
    // Resets the total, so a second recomputeWeights divides all speeds by only the speeds added
    // since the first.
    totalWeight = 0.0f;
  }

  public void setBounds(float left, float top, float right, float bottom) {
    bounds.set(left, top, right, bottom);
  }

  public void setBaseInterval(long interval) {
    baseInterval = interval;
  }

  @Override
  public void draw(Canvas canvas) {
    for (Iterator iterator = sprites.iterator();iterator.hasNext();) {
      SpriteLayer sprite = (SpriteLayer) iterator.next();
      sprite.draw(canvas);
    }
  }

  public void addSprite(SpriteLayer sprite) {
    sprites.add(sprite);
    // Weight equals speed, so faster templates spawn more often.
    totalWeight += sprite.getSpeed();
  }

  @Override
  public void update(long tick) {
    for (Iterator iterator = sprites.iterator();iterator.hasNext();) {
      SpriteLayer template = (SpriteLayer) iterator.next();
      template.update(tick);
    }

    int spawnCount = nextSpawnCount();
    if(spawnCount > 0) {
      spawnSprites(spawnCount);
    }
  }

  public void setJitter(long jitter) {
    this.jitter = jitter;
  }

  public void setSpawnCount(long count) {
    spawnCount = count;
  }
}
