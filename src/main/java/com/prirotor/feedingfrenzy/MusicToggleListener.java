/*
 * Writes each change of the music checkbox straight to GameSettings, which commits it at once; the
 * launcher reference is stored but never read.
 */
package com.prirotor.feedingfrenzy;

import android.widget.CompoundButton;

class MusicToggleListener implements CompoundButton.OnCheckedChangeListener {
    final Launcher launcher;
    private final GameSettings settings;

    MusicToggleListener(Launcher launcher, GameSettings settings) {
        this.launcher = launcher;
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        settings.setMusicOn(isChecked);
    }
}
