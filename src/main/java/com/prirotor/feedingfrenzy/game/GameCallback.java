package com.prirotor.feedingfrenzy.game;

/**
 * onProgress receives size/maxSize as a fraction below 1; onStageChanged receives a stage index.
 */
public interface GameCallback {
	public void onProgress(float progress);
	public void onStageChanged(int stage);
	public void onStageFinished(boolean succeeded);
	public void setHudVisible(boolean visible);
}
