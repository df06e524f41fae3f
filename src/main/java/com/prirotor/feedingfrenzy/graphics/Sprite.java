/*
 * Holds a sprite's position, velocity and animation; getBounds fills the given RectF, or a new one
 * if null, with the unscaled image size.
 */
package com.prirotor.feedingfrenzy.graphics;

import android.graphics.PointF;
import android.graphics.RectF;

public class Sprite {
	float scale;
	float spare1;
	AnimatedBitmap image;
	float x = 0, y = 0, vx = 0, vy = 0, scaleSpeed, alpha;
	PointF point = new PointF();

	Sprite() {
	}

	RectF getBounds(RectF r) {
		if (r == null) {
			r = new RectF();
		}
		r.left = x;
		r.top = y;
		r.right = r.left + image.getWidth();
		r.bottom = r.top + image.getHeight();
		return r;
	}
}
