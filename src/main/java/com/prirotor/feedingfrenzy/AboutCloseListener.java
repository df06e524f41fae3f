/*
 * Dismisses the about dialog when its OK button is clicked; the launcher reference is stored but
 * onClick never reads it.
 */
package com.prirotor.feedingfrenzy;

import android.app.Dialog;
import android.view.View;

class AboutCloseListener implements View.OnClickListener {
    final Launcher launcher;
    private final Dialog dialog;

    AboutCloseListener(Launcher launcher, Dialog dialog) {
        this.launcher = launcher;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
