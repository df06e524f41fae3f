package com.prirotor.feedingfrenzy.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The numbered button which is used for representing one stage.
 * It contains a button image and also a number string.
 */
class NumberedButton {
	/** The button images. */
	Bitmap[] images = new Bitmap[3];
	/** Whether the button has been selected or not. */
	boolean selected = false;
	/** Whether the button is pressed currently. */
	boolean pressed = false;
	/** The index of this button. */
	int index;
	/** The bounds of this button. */
	Rect bounds = new Rect();
	
	private Matrix matrix = new Matrix();
	
	void setImages(Bitmap unselected, Bitmap selected) {
		images[0] = unselected;
		images[1] = selected;
	}
	
	/**
	 * Centres the image in the bounds and only ever shrinks it, never enlarges it. For example, a
	 * 200x100 image in 100x100 bounds gets scale 0.5, offsetx 0 and offsety 25.
	 */
	void draw(Canvas canvas, Paint paint) {
		// Restored at the end so the translate below does not leak into later drawing on the same
		// canvas.
		canvas.save();
		Bitmap image;
		if (selected) {
			image = images[1];
		} else {
			image = images[0];
		}
		canvas.translate(bounds.left, bounds.top);
		if (image != null) {
			int width = image.getWidth();
			int height = image.getHeight();
			int maxWidth = bounds.width();
			int maxHeight = bounds.height();
			
			float scale;
			if (width <= maxWidth && height <= maxHeight) {
				scale = 1.0f;
			} else {
				scale = Math.min((float) maxWidth / width, (float) maxHeight/ height);
			}
			float offsetx = (int) ((maxWidth - width * scale) * 0.5f + 0.5f);
			float offsety = (int) ((maxHeight - height * scale) * 0.5f + 0.5f);
			// Only the image shifts when pressed; the number stays where it is.
			if (pressed) {
				offsetx += 4;
				offsety += 6;
			}
			matrix.setScale(scale, scale);
			matrix.postTranslate(offsetx, offsety);
			canvas.drawBitmap(image, matrix, paint);
		}
		// The label is 1-based: index 0 shows "1". Ascent is negative, so the baseline lands half
		// the ascent height below the middle.
		String text = String.valueOf(index + 1);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float width = paint.measureText(text);
		canvas.drawText(text, (bounds.width() - width) / 2, (bounds.height() - metrics.ascent) / 2, paint);
		canvas.restore();
	}

	void setPressed(boolean pressed) {
		this.pressed = pressed;
	}
}
