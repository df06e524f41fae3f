/*
 * Posted to the main thread by GameActivity.setHudVisible to show or hide the HUD layout; hiding
 * uses GONE, so the layout takes no space while hidden.
 */
package com.prirotor.feedingfrenzy;

import android.view.View;

class ProgressLayoutRunnable implements Runnable {
    final GameActivity activity;
    private final boolean visible;

    ProgressLayoutRunnable(GameActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        activity.progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
