package com.prirotor.feedingfrenzy.graphics;

/**
 * Used for notifying the size change of the view.
 */
public interface SizeChangedListener {
	/**
	 * Called when the size of the view is changed.
	 * 
	 * @param width the view width
	 * @param height the view height
	 */
	void onSizeChanged(int width, int height);
}
