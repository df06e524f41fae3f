package com.prirotor.feedingfrenzy.game;

/**
 * onProgress receives size/maxSize as a fraction below 1; onScoreChanged receives a stage index.
 */
public interface GameCallback {
	public void onProgress(float notify);
	public void onScoreChanged(int stage);
	public void onStageFinished(boolean succeeded);
	public void setHudVisible(boolean visible);
}
