/*
 * Holds one x, y point of a PiecewiseCurve in a PointF; the no-argument form starts at the origin.
 */
package com.prirotor.feedingfrenzy.curve;

import android.graphics.PointF;

public class CurvePoint {

  PointF point;

  public CurvePoint() {
    this(0.0f, 0.0f);
  }

  public CurvePoint(float x, float y) {
    point = new PointF(x, y);
  }

  public float getX() {
    return point.x;
  }

  public float getY() {
    return point.y;
  }

}
