/*
 * Runs one layer of pooled sprites whose size comes from a single frame set, scaled so the frame's
 * shorter side equals targetSize. spawn takes a sprite from the pool, update moves each sprite by
 * its velocity and returns off-screen ones to the pool, and draw renders them, mirrored when
 * moving right. takeHit tests pixel overlap with the player by drawing both into reusable
 * offscreen bitmaps and passing them to a native routine. setFrames and setBounds should come
 * before update, since the off-screen test reads both.
 */
package com.prirotor.feedingfrenzy.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.prirotor.feedingfrenzy.util.BitmapUtil;

import java.util.Iterator;
import java.util.LinkedList;

public class SpriteLayer {

	/**
	 * Live sprites in spawn order; takeHit checks them in this order.
	 */
	private LinkedList sprites;
	private AnimatedBitmap frames;
	/**
	 * bounds is the visible area used by the off-screen test.
	 */
	private Rect scratch, bounds;
	private Paint paint;
	/**
	 * Offscreen canvas that is retargeted between the two collision bitmaps.
	 */
	private Canvas canvas;
	private SpritePool pool;
	private Matrix matrix;
	/**
	 * Collision buffers kept between calls and reallocated only when the scaled frame size or the
	 * player size changes.
	 */
	private Bitmap playerBitmap, spriteBitmap;
	
	/**
	 * The target size of the sprite in pixels.
	 * The sprite is scaled so that its shorter side matches this value.
	 */
	private int targetSize;
	private float speed, velocityX, velocityY;
	private int layer;
	
	public SpriteLayer(int layer) {
		this.layer = layer;
		sprites = new LinkedList();
		pool = new SpritePool();
		canvas = new Canvas();
		matrix = new Matrix();
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3.0f);
		
		bounds = new Rect();
		// Reuse this scratch to avoid allocating a new rect every frame.
		scratch = new Rect();
	}
	
	/**
	 * Draws the sprite's next animation frame scaled by currentScale; with forCollision the
	 * position is skipped, so the sprite lands at the buffer's origin.
	 */
	private void drawSprite(Canvas canvas, Sprite s, boolean forCollision) {
		Bitmap bitmap = s.image.nextFrame();

		if (bitmap == null) {
			Log.d("Sprite", "no bitmap");
			return;
		}
		float scale = currentScale();
		matrix.reset();
		// Negating the x scale puts the image in negative x and the translate by the scaled width
		// brings it back: width 40 at scale 0.5 spans -20..0, then 0..20.
		if (s.vx > 0) {
			matrix.postScale(-scale, scale);
			matrix.postTranslate(bitmap.getWidth() * scale, 0);
		} else {
			matrix.postScale(scale, scale);
		}
		
		if (!forCollision) {
			matrix.postTranslate(s.x, s.y);
		}
		
		canvas.save();
		canvas.drawBitmap(bitmap, matrix, paint);
		canvas.restore();
	}
	
	/**
	 * The sprite buffer matches the scaled frame size and the player buffer the player's size; a
	 * buffer of the wrong size is recycled before its replacement is made.
	 */
	private void ensureBitmaps(Fish player, Sprite s) {
		// Create the drawing bitmap.
		int width = getFrameWidth();
		int height = getFrameHeight();
		Bitmap sb = spriteBitmap;
		if (sb != null) {
			if (sb.getWidth() != width || sb.getHeight() != height) {
				sb.recycle();
				sb = null;
			}
		}
		if (sb == null) {
			Log.d("Sprite", "create sprite bitmap...");
			spriteBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		width = player.getWidth();
		height = player.getHeight();
		Bitmap pb = playerBitmap;
		if (pb != null) {
			if (pb.getWidth() != width || pb.getHeight() != height) {
				pb.recycle();
				pb = null;
			}
		}
		if (pb == null) {
			Log.d("Sprite", "create player bitmap...");
			playerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
	}
	
	private void advance(Sprite s, long elapsedMillis) {
		// Velocities are in pixels per second: vx 120 over 16 ms moves 1.92 pixels.
		final float dt = elapsedMillis / 1000.f;
		s.x += s.vx * dt;
		s.y += s.vy * dt;
	}
	
	/**
	 * Uses the layer's frame size times currentScale, truncated to ints, rather than the sprite's
	 * own image.
	 */
	private void computeBounds(Sprite s, Rect r) {
		final float scale = currentScale();
		r.left = (int) s.x;
		r.top = (int) s.y;
		r.right = (int) (r.left + frames.getWidth() * scale);
		r.bottom = (int) (r.top + frames.getHeight() * scale);
	}

	private boolean isOffscreen(Sprite s) {
		Rect itemBounds = scratch;
		computeBounds(s, itemBounds);
		boolean done = false;
		// Only the edge facing the direction of travel counts, so a sprite still approaching from
		// outside is kept; leaving on either axis is enough.
		if (s.vx > 0) {
			done = itemBounds.left > bounds.right;
		} else {
			done = itemBounds.right < bounds.left;
		}
		if (s.vy > 0) {
			done |= itemBounds.top > bounds.bottom;
		} else {
			done |= itemBounds.bottom < bounds.top;
		}
		return done;
	}
	
	private boolean collides(Fish player, Sprite s) {
		ensureBitmaps(player, s);
		Canvas canvas = this.canvas;
		Bitmap sbitmap = spriteBitmap;
		// Both buffers are cleared so pixels from the previous test do not linger.
		sbitmap.eraseColor(Color.TRANSPARENT);
		canvas.setBitmap(sbitmap);
		drawSprite(canvas, s, true);
		
		Bitmap pbitmap = playerBitmap;
		pbitmap.eraseColor(Color.TRANSPARENT);
		canvas.setBitmap(pbitmap);
		Point pos = player.getPosition();
		// The player is drawn at the origin; its screen position goes to the native test next to
		// the sprite's truncated position.
		player.drawAt(canvas, 0, 0);

		return BitmapUtil.collision(pbitmap, pos.x, pos.y, sbitmap, (int) s.x, (int) s.y);
	}
	
	private float currentScale() {
		// 80x40 frames with targetSize 20 give 20 / 40 = 0.5; without frames or a positive
		// targetSize the scale is 1.
		return targetSize > 0 && frames != null  ? (float) targetSize / Math.min(frames.getWidth(), frames.getHeight()) : 1.0f;
	}

	public float getVelocityX() {
		return velocityX;
	}

	/**
	 * Returns the first colliding sprite in spawn order, or null; with remove it is unlinked and
	 * pooled, so a later spawn may hand out that same object.
	 */
	public Sprite takeHit(Fish player, boolean remove) {
		for (Iterator it = sprites.iterator(); it.hasNext();) {
			Sprite s = (Sprite) it.next();
			if (collides(player, s)) {
				if (remove) {
					it.remove();
					pool.recycle(s);
				}
				return s;
			}
		}
		return null;
	}
	
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	
	public void setVelocity(float velocityX, float velocityY) {
		this.velocityX = velocityX;
		this.velocityY = velocityY;
	}
	
	public void setTargetSize(int size) {
		targetSize = size;
	}
	
	public void update(long elapsedMillis) {
		for (Iterator it = sprites.iterator(); it.hasNext(); ) {
			Sprite s = (Sprite) it.next();
			// Removal goes through the iterator so the list can shrink during traversal.
			if (isOffscreen(s)) {
				it.remove();
				pool.recycle(s);
			}
			advance(s, elapsedMillis);
		}
	}

	public void draw(Canvas canvas) {
		if (frames == null) {
			Log.d("Sprite", "no image");
			return;
		}

		for (Iterator it = sprites.iterator(); it.hasNext(); ) {
			Sprite s = (Sprite) it.next();
			drawSprite(canvas, s, false);
		}
	}

	public void setBounds(Rect rect) {
		bounds.set(rect);
	}

	public void setFrames(Bitmap[] frames, int frameDuration) {
		// Replacing the frame set changes the scale and bounds used for every live sprite.
		this.frames = new AnimatedBitmap(frames);
		this.frames.setFrameDuration(frameDuration);
	}

	public float getVelocityY() {
		return velocityY;
	}

	public float getSpeed() {
		return speed;
	}

	public AnimatedBitmap getFrames() {
		return frames;
	}

	public int getLayer() {
		return layer;
	}
	
	/**
	 * Scaled frame width, 0 without frames; ensureBitmaps sizes the sprite buffer from this and
	 * getFrameHeight.
	 */
	public int getFrameWidth() {
		return frames != null ? (int) (currentScale() * frames.getWidth()) : 0;
	}

	public int getFrameHeight() {
		return frames != null ? (int) (currentScale() * frames.getHeight()) : 0;
	}

	/**
	 * A pooled sprite keeps the fields it had when recycled, so callers must set position,
	 * velocity and image.
	 */
	public Sprite spawn() {
		Sprite sprite = pool.obtain();
		sprites.addLast(sprite);
		return sprite;
	}
}
