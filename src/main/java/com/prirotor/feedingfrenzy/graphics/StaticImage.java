/*
 * Draws one background bitmap scaled with center-crop to fill its bounds, cutting off whichever
 * side overflows. layout stores the bounds and tries to pre-render the bitmap at exactly that
 * size, replacing and recycling the source. On success draw blits it unscaled; otherwise draw
 * recomputes the crop matrix every frame. setBitmap must come before layout for the pre-rendered
 * path to run.
 */
package com.prirotor.feedingfrenzy.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.widget.ImageView;

import com.prirotor.feedingfrenzy.util.ImageUtil;

public class StaticImage implements Layer {

	private Bitmap bitmap;
	private Rect bounds;
	private Paint paint;
	private Matrix matrix;
	private boolean needsScale;
	
	public StaticImage() {
		bounds = new Rect();
		matrix = new Matrix();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		needsScale = true;
	}

	@Override
	public int findTarget(Fish fish, int targetFlag) {
		return 0;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	@Override
	public void draw(Canvas canvas) {
		Bitmap bm = bitmap;
		if (bm != null) {
			canvas.save();
			// True until layout has produced a bitmap already sized to the bounds.
			if (needsScale) {
				ImageUtil.computeScaleMatrix(bm.getWidth(), bm.getHeight(),
						bounds.width(), bounds.height(), ImageView.ScaleType
								.CENTER_CROP, matrix);
				canvas.concat(matrix);
			}
			canvas.drawBitmap(bm, 0, 0, paint);
			canvas.restore();
		}
	}

	public boolean layout(int left, int top, int right, int bottom) {
		boolean changed = false;
		bounds.set(left, top, right, bottom);
		Bitmap bitmap = this.bitmap;
		if (bitmap != null) {
			needsScale = true;
			try {
				Bitmap orig = bitmap;
				Matrix scaleMatrix = new Matrix();
				ImageUtil.computeScaleMatrix(bitmap.getWidth(), bitmap.getHeight(),
						bounds.width(), bounds.height(),
						ImageView.ScaleType.CENTER_CROP, scaleMatrix);
				// Sized to the layout rectangle; RGB_565 keeps no alpha channel.
				bitmap = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawBitmap(orig, scaleMatrix, paint);
				// The source is recycled, so callers must not draw the bitmap they passed to
				// setBitmap after a successful layout.
				this.bitmap.recycle();
				this.bitmap = bitmap;
				needsScale = false;
				Log.d("StaticImage", "Use scaled bitmap.");
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// True only when the pre-scaled bitmap replaced the source.
			changed = !needsScale;
		}
		return changed;
	}
	
	public boolean layout(Rect r) {
		return layout(r.left, r.top, r.right, r.bottom);
	}
	
	@Override
	public void update(long elapsedMillis) {
		// Do nothing.
	}
	
}
