/*
 * Dismisses the settings dialog when its return button is clicked; the launcher reference is
 * stored but onClick never reads it.
 */
package com.prirotor.feedingfrenzy;

import android.app.Dialog;
import android.view.View;

class MusicCloseListener implements View.OnClickListener {
    final Launcher launcher;
    private final Dialog dialog;

    MusicCloseListener(Launcher launcher, Dialog dialog) {
        this.launcher = launcher;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
