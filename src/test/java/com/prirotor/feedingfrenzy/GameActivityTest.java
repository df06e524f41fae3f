/*
 * Robolectric tests that drive GameActivity through a GameHost. The host builds the activity,
 * hands its surface callback a bitmap-backed surface, and reads private fields by reflection. Each
 * test first saves a stage with start, so the stage menu's unlock count is fixed before the
 * activity exists. The @After hook then destroys the activity and joins its render thread. The
 * holder's frame count shows whether rendering runs, and idling the main looper lets posted work
 * and timed sounds happen.
 */
package com.prirotor.feedingfrenzy;

import static com.prirotor.feedingfrenzy.GameHost.get;
import static com.prirotor.feedingfrenzy.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import com.prirotor.feedingfrenzy.graphics.LayerStack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/** The game screen: stage menu, picking, steering, sound and lifecycle (jobs 6-8, 11, 12). */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Stage and music choices are written here before the activity is built, so the activity
     * starts from them.
     */
    private final GameSettings settings = GameSettings.getInstance(RuntimeEnvironment.getApplication());

    private GameHost host;

    /**
     * The stage must be saved before new GameHost(), because the host builds and sets up the
     * activity in its field initialisers. The host is kept so that close can end it.
     */
    private GameHost start(int savedStage) {
        settings.setStage(savedStage);
        return host = new GameHost();
    }

    /**
     * Every test calls start, so host is set here. After the lifecycle test has already closed the
     * host, close skips the lifecycle calls because the activity is destroyed, and joining the
     * dead thread returns at once.
     */
    @After
    public void close() throws InterruptedException {
        host.close();
    }

    /**
     * True if any of the three ambient resources was played on the shadow pool.
     */
    private static boolean tonePlayed(ShadowSoundPool sounds) {
        return sounds.wasResourcePlayed(R.raw.bubble1) || sounds.wasResourcePlayed(R.raw.water1)
                || sounds.wasResourcePlayed(R.raw.water2);
    }

    @Test
    public void stageMenuHasTwentyFiveButtonsWithSavedStagePlusOneUnlocked() throws Exception {
        // With stage 3 saved, buttons 0 to 3 are selected, which gives 4 unlocked. drawsMore
        // confirms the menu is being rendered to the surface.
        start(3).withSurface();
        assertEquals(25, host.menuButtons().size());
        assertEquals(4, host.unlockedStages());
        assertTrue(host.holder.drawsMore());
    }

    @Test
    public void tappingAnUnlockedStageStartsIt() {
        start(3).withSurface();
        LayerStack menu = get(host.controller, "stageMenu");

        // Button 4 is locked when stage 3 is saved, so tapping it leaves the menu enabled and the
        // progress bar hidden.
        host.tapStage(4);
        assertTrue(menu.isEnabled());
        assertEquals(View.GONE, host.activity.progressLayout.getVisibility());

        // Stage index 3 is shown as "4", one-based.
        host.tapStage(3);
        assertFalse(menu.isEnabled());
        assertEquals(3, host.controller.getStageIndex());
        assertEquals(View.VISIBLE, host.activity.progressLayout.getVisibility());
        assertEquals("4", host.activity.stageText.getText().toString());
    }

    @Test
    public void draggingMovesThePlayerAndScrollsTheCameraWithinTheScene() {
        start(0).withSurface();
        host.tapStage(0);
        // fish is checked after the touches without being fetched again, so the assertions treat
        // it as the player's live position; before keeps a copy.
        Point fish = host.player().getPosition();
        Point before = new Point(fish);
        // the surface comes back while the stage runs, as when the app returns to the front
        host.withSurface();

        // A drag of 20 right and 10 down from the press point moves the player by the same 20 and
        // 10.
        host.touch(MotionEvent.ACTION_DOWN, 400, 240);
        host.touch(MotionEvent.ACTION_MOVE, 420, 250);
        assertEquals(new Point(before.x + 20, before.y + 10), fish);

        // the scene is 1.5 times the screen and starts centred: 200 px of scroll left on the right
        Point scroll = host.scene.getScroll();
        assertEquals(200, scroll.x);
        // Forty moves to x 790 push the camera to its right limit, 1200 - 800 = 400, which is 200
        // past where it started. The player ends exactly 200 further right than after the first
        // drag.
        for (int i = 0; i < 40; i++) host.touch(MotionEvent.ACTION_MOVE, 790, 250);
        assertEquals(GameHost.WIDTH * 3 / 2 - GameHost.WIDTH, scroll.x);
        assertEquals(before.x + 20 + 200, fish.x);
        host.touch(MotionEvent.ACTION_UP, 790, 250);
    }

    @Test
    public void ambientTonesPlayOnlyWhileMusicIsOn() {
        settings.setMusicOn(true);
        start(0);
        SoundPool pool = get(get(host.controller, "soundPlayer"), "soundPool");
        ShadowSoundPool sounds = shadowOf(pool);
        // Fifteen seconds of looper time let the tone scheduler fire while music is on; thirty
        // seconds with music off must play none.
        idle(15000);
        assertTrue(tonePlayed(sounds));

        settings.setMusicOn(false);
        sounds.clearPlayed();
        idle(30000);
        assertFalse(tonePlayed(sounds));
        settings.setMusicOn(true);
    }

    @Test
    public void pauseStopsDrawingAndSoundResumeRestartsDestroyEndsTheThread() throws Exception {
        start(0).withSurface();
        assertTrue(host.holder.drawsMore());

        // Pausing removes queued message 1 from the controller. After a 100 ms pause, no new frame
        // arrives during drawsMore's 5 s wait.
        host.lifecycle.pause();
        assertFalse(host.controller.hasMessages(1));
        Thread.sleep(100);
        assertFalse(host.holder.drawsMore());

        // Resuming queues message 1 again, and frames start arriving once more.
        host.lifecycle.resume();
        assertTrue(host.controller.hasMessages(1));
        assertTrue(host.holder.drawsMore());

        // The thread is read before close, because close destroys the scene; it must have ended
        // within close's 5 s join.
        Thread renderer = get(host.scene, "renderThread");
        host.close();
        assertFalse(renderer.isAlive());
    }
}
