package com.prirotor.feedingfrenzy.curve;

import android.util.Log;

import java.util.ArrayList;

/**
 * Points are kept sorted by x, and the curve reads as a step function, not an interpolation.
 */
public class PiecewiseCurve {

  private ArrayList segments = new ArrayList();

  /**
   * Binary search for the slot after every point with x at or below the given x. With xs 0, 0.3
   * and 1, x 0.3 returns 2. An empty list returns 0.
   */
  private int findIndex(float x) {
    int c = segments.size()-1;
    int i = 0;
    int j = 0;

    while (i <= c) {
      int mid = (c + i) / 2;

      if (x >= ((CurvePoint) segments.get(mid)).getX()) {
        i = mid + 1;
      }
      else {
        c = mid - 1;
      }
      j = i;
    }

    return j;
  }

  /**
   * Returns y of the last point with x at most the given x. Below the first point it returns the first y,
   * and an empty curve gives 0.
   */
  public float valueAt(float x) {
    float retval = 0.0f;
    int c  =  segments.size();

    if (c != 0) {
        retval = ((CurvePoint)segments.get(0)).getY();

        for (int i = 0; i < c; i++) {
            CurvePoint pt1 = (CurvePoint) segments.get(i);

            if (pt1.getX() > x) {
                return retval;
            }
            retval = pt1.getY();
        }
    }
    return retval;
  }

  public void clear() {
    segments.clear();
  }

  public void add(CurvePoint pt) {
    // Keeps the list sorted, which valueAt's early return relies on; an equal x goes after
    // existing points.
    int index = findIndex(pt.getX());
    segments.add(index, pt);
  }

  public void printDebug() {
    Log.d("", "RangeSegment debug print-----------------");
    for (CurvePoint pt: (ArrayList<CurvePoint>) segments) {
      Log.d("", String.format("val <%f, %f>", pt.getX(), pt.getY()));
    }
  }
}
