/*
 * Shows the stage number on the main thread as one-based: index 0 displays as 1.
 */
package com.prirotor.feedingfrenzy;

class StageTextRunnable implements Runnable {
    final GameActivity activity;
    private final int stage;

    StageTextRunnable(GameActivity activity, int stage) {
        this.activity = activity;
        this.stage = stage;
    }

    @Override
    public void run() {
        activity.stageText.setText(String.valueOf(stage + 1));
    }
}
