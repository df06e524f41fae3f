/*
 * Contract for stacked layers: per-tick update, drawing, and hit lookup.
 */
package com.prirotor.feedingfrenzy.graphics;

import android.graphics.Canvas;

public interface Layer {
  void update(long tick);
  void draw(Canvas canvas);
  int findTarget(Fish fish, int targetFlag);
}
