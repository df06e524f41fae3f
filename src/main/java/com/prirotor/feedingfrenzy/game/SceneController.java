/*
 * Scene controls: scrolling and stepping the view, adding and removing layer stacks, and pausing,
 * resuming and releasing the scene.
 */
package com.prirotor.feedingfrenzy.game;

import android.graphics.Point;

import com.prirotor.feedingfrenzy.graphics.LayerStack;

public interface SceneController {
	public void scrollTo(int x, int y);
	public Point getScroll();
	public void moveCamera(int stepX, int stepY);
	public void addAction(LayerStack action);
	public void removeAction(LayerStack action);
	public void pauseScene();
	public void releaseScene();
	public void resumeScene();
}
