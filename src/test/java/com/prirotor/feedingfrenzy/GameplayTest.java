/*
 * Robolectric tests of eating, losing and winning on stage 0, each starting from a fresh GameHost.
 * Setup gives the controller the screen size directly instead of a surface, then taps stage 0. A
 * collision is forced by placing a fish over the player with GameHost and calling onActionFinished
 * with the stage's layer stack. The main looper is then idled so the progress updates and the
 * result dialog posted afterwards appear.
 */
package com.prirotor.feedingfrenzy;

import static com.prirotor.feedingfrenzy.GameHost.get;
import static com.prirotor.feedingfrenzy.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import com.prirotor.feedingfrenzy.curve.FrameInfo;
import com.prirotor.feedingfrenzy.graphics.Fish;
import com.prirotor.feedingfrenzy.graphics.Layer;
import com.prirotor.feedingfrenzy.graphics.LayerStack;
import com.prirotor.feedingfrenzy.graphics.SpawnLayer;
import com.prirotor.feedingfrenzy.graphics.SpriteLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Eating, being eaten, winning, and the result dialog that follows (jobs 9 and 10). */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

    private final GameSettings settings = GameSettings.getInstance(RuntimeEnvironment.getApplication());
    private GameHost host;

    @Before
    public void startStageZero() {
        // With stage 0 saved, stage 0 is the one unlocked button, and tapStage(0) starts it.
        settings.setStage(0);
        host = new GameHost();
        // onSizeChanged sizes the controller without handing the scene a surface.
        host.controller.onSizeChanged(GameHost.WIDTH, GameHost.HEIGHT);
        host.tapStage(0);
    }

    @After
    public void close() throws InterruptedException {
        host.close();
    }

    private Dialog resultDialog() {
        return get(host.activity, "resultDialog");
    }

    /** Eats a small fish after growing to 5 short of the stage's maxSize. */
    private void winStage() throws Exception {
        // The win test relies on a size of maxSize minus 5, plus one kind-0 meal, to reach
        // maxSize.
        FrameInfo stage = get(host.controller, "currentStage");
        host.player().setSize(stage.maxSize - 5);
        host.placeFishOnPlayer(0);
        host.controller.onActionFinished(host.stage());
    }

    @Test
    public void touchingASmallerFishEatsIt() throws Exception {
        Fish player = host.player();
        SpriteLayer small = host.placeFishOnPlayer(0);
        host.controller.onActionFinished(host.stage());

        // Once the fish is eaten, takeHit finds nothing for the player to hit.
        assertNull(small.takeHit(player, false));
        assertEquals(10, player.getSize());
        // The progress bar reads 10 only after idle(0), because its update is posted to the main
        // looper.
        idle(0);
        assertEquals(10, host.activity.progressBar.getProgress());
        SoundPool sounds = get(get(host.controller, "soundPlayer"), "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.bite));
    }

    @Test
    public void aSpawnLayerThatMissesLeavesTheHitToTheNextLayer() throws Exception {
        host.placeFishOnPlayer(0);
        // An empty SpawnLayer sits above the stage's fish layer. The result, 1, is the fish
        // layer's place in the stack, so the miss in slot 0 passed the hit on.
        LayerStack stack = new LayerStack();
        stack.addLayer(new SpawnLayer());
        stack.addLayer((Layer) ((List<?>) get(host.stage(), "layers")).get(0));
        assertEquals(1, stack.dispatchHit(host.player(), 1));
    }

    @Test
    public void touchingABiggerFishLosesAndOffersRestart() throws Exception {
        LayerStack stage = host.stage();
        // Kind 1 is bigger than the player. Losing sets the size to 0 and removes the stage from
        // the scene's actions.
        host.placeFishOnPlayer(1);
        host.controller.onActionFinished(stage);

        assertEquals(0, host.player().getSize());
        assertFalse(host.scene.actions.contains(stage));
        // The dialog shows once 300 ms have passed, and a loss leaves the saved stage at 0.
        idle(300);
        Dialog dialog = resultDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.activity.getString(R.string.tips_gameover),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.button_nextstage).getVisibility());
        assertEquals(0, settings.getStage());

        // Restart brings back the same stage index and puts the new stage stack into the scene's
        // actions.
        dialog.findViewById(R.id.button_restart).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, host.controller.getStageIndex());
        assertTrue(host.scene.actions.contains(host.stage()));
    }

    @Test
    public void growingToMaxSizeWinsSavesAndOffersNextStage() throws Exception {
        winStage();
        // At 299 ms the dialog is still hidden and at 300 ms it shows, which pins the posting
        // delay to 300 ms.
        idle(299);
        Dialog dialog = resultDialog();
        assertFalse(dialog.isShowing());
        idle(1);
        assertTrue(dialog.isShowing());
        assertEquals(host.activity.getString(R.string.tips_win),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.button_restart).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_back).getVisibility());
        // A win saves the next stage, and stage index 1 is shown as "2".
        assertEquals(1, settings.getStage());

        dialog.findViewById(R.id.button_nextstage).performClick();
        assertEquals(1, host.controller.getStageIndex());
        idle(0);
        assertEquals("2", host.activity.stageText.getText().toString());

        // A second win saves 2. Back returns to the menu, hides the progress bar and shows 3
        // unlocked buttons (saved stage 2 plus 1).
        winStage();
        idle(300);
        assertEquals(2, settings.getStage());
        dialog.findViewById(R.id.button_back).performClick();
        idle(0);
        assertEquals(View.GONE, host.activity.progressLayout.getVisibility());
        assertEquals(3, host.unlockedStages());
    }
}
