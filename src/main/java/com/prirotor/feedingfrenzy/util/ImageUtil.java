package com.prirotor.feedingfrenzy.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Contains some useful operations for processing Bitmaps.
 */
public class ImageUtil {

	/**
	 * Shared static scratch rects, so computeScaleMatrix must not run on several threads at once.
	 */
	private static RectF srcRect = new RectF();
	private static RectF dstRect = new RectF();
	private static final Matrix.ScaleToFit[] scaleModes = {
		Matrix.ScaleToFit.FILL, Matrix.ScaleToFit.START,
		Matrix.ScaleToFit.CENTER, Matrix.ScaleToFit.END };
	
	/**
	 * Loads a {@code Bitmap} from the assets and returns it.
	 * 
	 * @param am The AssetManager to retrieve data.
	 * @param name The name of the bitmap to load.
	 * @return The loaded bitmap or {@code null} if an error occurs while loading.
	 */
	public static Bitmap loadBitmap(AssetManager am, String name) {
		Bitmap bitmap = null;
		try {
			InputStream is = am.open(name);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * FIT_XY maps to FILL, FIT_START to START, FIT_CENTER to CENTER and FIT_END to END. Any other
	 * type falls back to FILL.
	 */
	private static Matrix.ScaleToFit toScaleToFit(ImageView.ScaleType scaleType) {
		int index = 1;
		if (scaleType != ImageView.ScaleType.FIT_XY) {
			if (scaleType == ImageView.ScaleType.FIT_START) {
				index = 2;
			} else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
				index = 3;
			} else if (scaleType == ImageView.ScaleType.FIT_END) {
				index = 4;
			}
		}
		return scaleModes[index - 1];
	}
	
	/**
	 * Computes the scale operation based on the {@code ScaleType}.
	 * 
	 * @param srcW The source width.
	 * @param srcH The source height.
	 * @param dstW The destination width.
	 * @param dstH The destination height.
	 * @param type The {@code ScaleType}.
	 * @param out Recycled matrix. If not available then allocate a new one.
	 * @return The {@code Matrix} to transform from src to dst.
	 */
	public static Matrix computeScaleMatrix(int srcW, int srcH, int dstW, int dstH, ImageView.ScaleType type, Matrix out) {
		if (out == null) {
			out = new Matrix();
		}
		out.reset();
		// True when the source size differs from the destination size.
		boolean sizeDiffers = ((srcW >= 0) && (dstW != srcW)) || ((srcH >= 0) && (dstH != srcH));
		// FIT_XY and non-positive source sizes take the independent x/y stretch below. MATRIX or
		// equal sizes leave the identity matrix.
		if (srcW > 0 && srcH > 0 && ImageView.ScaleType.FIT_XY != type) {
			if (ImageView.ScaleType.MATRIX != type && sizeDiffers) {
				if (ImageView.ScaleType.CENTER == type) {
					// CENTER never scales and only applies a rounded centring offset, which is
					// negative when the source is larger.
					float dx = (int) ((dstW - srcW) * 0.5f + 0.5f);
					float dy = (int) ((dstH - srcH) * 0.5f + 0.5f);
					out.setTranslate(dx, dy);
				} else if (ImageView.ScaleType.CENTER_CROP == type) {
					float scale;
					float dx = 0, dy = 0;
					
					// Compares aspect ratios by cross-multiplying, with no division. For example,
					// 400x200 into 100x100 gives 40000 > 20000, so scale is 0.5 and dx is -50,
					// cropping the sides.
					if (srcW * dstH > dstW * srcH) {
						scale = (float) dstH / srcH;
						dx = (dstW - srcW * scale) * 0.5f;
					} else {
						scale = (float) dstW / srcW;
						dy = (dstH - srcH * scale) * 0.5f;
					}
					out.setScale(scale, scale);
					out.postTranslate( (int) (dx + 0.5f), (int) (dy + 0.5f));
				} else if (ImageView.ScaleType.CENTER_INSIDE == type) {
					float scale;
					// CENTER_INSIDE only shrinks, never enlarges.
					if (srcW <= dstW && srcH <= dstH) {
						scale = 1.0f;
					} else {
						scale = Math.min((float) dstW / srcW, (float) dstH / srcH);
					}
					float dx = (int) ((dstW - srcW * scale) * 0.5f + 0.5f);
					float dy = (int) ((dstH - srcH * scale) * 0.5f + 0.5f);
					out.setScale(scale, scale);
					out.postTranslate(dx, dy);
				} else {
					srcRect.set(0, 0, srcW, srcH);
					dstRect.set(0, 0, dstW, dstH);
					out.setRectToRect(srcRect, dstRect, toScaleToFit(type));
				}
			}
		} else {
			out.setScale(dstW / (float)srcW, dstH / (float)srcH);
		}
		return out;
	}
	
	/**
	 * Keeps the centre but truncates the half sizes. For example, a 100x50 rect at 0.5 becomes
	 * 50x24, not 50x25.
	 */
	public static void scaleRect(Rect rect, float scale) {
		int cx = rect.centerX();
		int cy = rect.centerY();
		int w2 = (int) (rect.width() * scale) / 2;
		int h2 = (int) (rect.height() * scale) / 2;
		rect.set(cx - w2, cy - h2, cx + w2, cy + h2);
	}
	
}
