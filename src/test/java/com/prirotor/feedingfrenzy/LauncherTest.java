/*
 * Robolectric tests of the Launcher activity: image preloading, timed splash removal, and the
 * play, quit, settings and about buttons. Each test instance builds a Launcher in a field
 * initialiser, and its onCreate starts StagePreloader threads that fill the application's image
 * cache. Buttons are pressed with performClick, and dialogs are found as ShadowDialog's latest
 * dialog.
 */
package com.prirotor.feedingfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CompoundButton;

import com.prirotor.feedingfrenzy.game.FishTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly set-up Launcher.
     */
    private Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

    /** Waits for the loader threads that startPreload began. */
    static void joinPreloaders() throws InterruptedException {
        // Joins each live StagePreloader without a timeout. Threads that have already ended are
        // not in the map, so they need no waiting.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof StagePreloader) t.join();
        }
    }

    @Test
    public void startPreloadsEveryFishAndRemovesSplashAfterTwoSeconds() throws Exception {
        // a second start finds the cache warm, so its preload ends at once
        long start = SystemClock.uptimeMillis();
        // start is read before this build, so the splash time is measured from a point no later
        // than onCreate.
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertNotNull(launcher.findViewById(R.id.button_play));
        assertNotNull(launcher.findViewById(R.id.splash));
        joinPreloaders();

        FeedingFreenzyApplication app = (FeedingFreenzyApplication) launcher.getApplication();
        FishTable table = app.getFishTable();
        Map<String, Bitmap> cached = app.getImageCache().snapshot();
        // Every id from min to max inclusive, and every name of each type, must have a bitmap in
        // the cache snapshot; a failure reports the missing name.
        for (int id = table.getMinId(); id <= table.getMaxId(); id++) {
            for (String name : table.getFishType(id).names) {
                assertNotNull(name, cached.get(name));
            }
        }

        // the splash stays for 2 s from onCreate, which came no sooner than start
        while (launcher.findViewById(R.id.splash) != null && SystemClock.uptimeMillis() < start + 5000) {
            // Advances the looper 10 ms at a time until the splash is gone, with a 5 s cap; at
            // least 2000 ms must then have passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertNull(launcher.findViewById(R.id.splash));
        assertTrue(SystemClock.uptimeMillis() >= start + 2000);
    }

    @Test
    public void playStartsTheGame() {
        launcher.findViewById(R.id.button_play).performClick();
        // The shadow records the intent instead of starting the activity, so the test reads the
        // target class from it.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void quitFinishesTheLauncher() {
        launcher.findViewById(R.id.button_quit).performClick();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void settingsShowsAndSavesTheMusicChoice() {
        GameSettings settings = GameSettings.getInstance(launcher);
        settings.setMusicOn(false);
        launcher.findViewById(R.id.button_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CompoundButton music = dialog.findViewById(R.id.button_music_on);
        assertFalse(music.isChecked());

        // Music starts off as set above, so the first click turns it on and saves it, and the
        // second turns it off again.
        music.performClick();
        assertTrue(settings.isMusicOn());
        music.performClick();
        assertFalse(settings.isMusicOn());

        dialog.findViewById(R.id.button_music_return).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutOpensAndOkCloses() {
        launcher.findViewById(R.id.button_about).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}
