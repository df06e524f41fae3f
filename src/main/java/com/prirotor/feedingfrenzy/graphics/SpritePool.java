/*
 * Reuses recycled sprites oldest first; obtain creates a new Sprite only when none are free.
 */
package com.prirotor.feedingfrenzy.graphics;

import java.util.LinkedList;

public class SpritePool {
	private LinkedList free;
	
	SpritePool() {
		free = new LinkedList();
	}
	
	Sprite obtain() {
		if (free.isEmpty()) {
			return new Sprite();
		}
		return (Sprite) free.removeFirst();
	}
	
	void recycle(Sprite s) {
		free.addLast(s);
	}
}
