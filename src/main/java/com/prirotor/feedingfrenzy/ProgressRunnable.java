/*
 * Sets the progress bar to a fraction of its max on the main thread; e.g. max 100 and progress
 * 0.456 truncate to 45.
 */
package com.prirotor.feedingfrenzy;

class ProgressRunnable implements Runnable {
    final GameActivity activity;
    private final float progress;

    ProgressRunnable(GameActivity activity, float progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        int i = (int) (activity.progressBar.getMax() * progress);
        activity.progressBar.setProgress(i);
    }
}
