/*
 * Removes the inflated splash view from its parent; Launcher posts this once preloading and the
 * minimum splash time are both done.
 */
package com.prirotor.feedingfrenzy;

import android.view.View;
import android.view.ViewGroup;

class SplashRemover implements Runnable {
    final Launcher launcher;

    SplashRemover(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        View view = launcher.findViewById(R.id.splash);
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
    }
}
