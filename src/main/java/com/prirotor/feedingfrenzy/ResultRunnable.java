/*
 * Shows the end-of-stage dialog on the main thread, first filling the progress bar to its max when
 * the stage was won.
 */
package com.prirotor.feedingfrenzy;

class ResultRunnable implements Runnable {
    final GameActivity activity;
    private final boolean won;

    ResultRunnable(GameActivity activity, boolean won) {
        this.activity = activity;
        this.won = won;
    }

    @Override
    public void run() {
        if (won)
            activity.progressBar.setProgress(activity.progressBar.getMax());
        activity.showResultDialog(won);
    }
}
