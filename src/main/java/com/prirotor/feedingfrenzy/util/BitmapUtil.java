/*
 * Loads the bitmaputil native library once and exposes its collision test.
 */
package com.prirotor.feedingfrenzy.util;

import android.graphics.Bitmap;

public class BitmapUtil {
	static {
		System.loadLibrary("bitmaputil");
	}
	public static native boolean collision(Bitmap p, int px, int py, Bitmap s, int sx, int sy);
}
