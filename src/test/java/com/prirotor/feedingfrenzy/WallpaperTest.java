/*
 * A Robolectric test that drives FeedingFreenzyWallpaper's engine through Android's calls: create,
 * surface created and changed, visibility, offsets, surface destroyed and destroy. The engine's
 * controller and surface callback are read by reflection. Frame counts on a BitmapHolder show when
 * drawing runs or stops, and ShadowSystemClock advances uptime so bubbles and fish move between
 * reads of their positions.
 */
package com.prirotor.feedingfrenzy;

import static com.prirotor.feedingfrenzy.GameHost.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.graphics.Point;
import android.service.wallpaper.WallpaperService;

import com.prirotor.feedingfrenzy.game.GameManager;
import com.prirotor.feedingfrenzy.graphics.LayerStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The live wallpaper as Android runs it: service, engine, surface (job 13). */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /** x and y of every bubble, then of every fish, read while the scene is paused. */
    private static List<Float> positions(List<?> layers) {
        // Bubbles from layer 1 come first, then every fish sprite of each kind in layer 0, each
        // adding x then y. With one bubble and one fish the list is bubble x, bubble y, fish x,
        // fish y.
        List<Float> xy = new ArrayList<>();
        List<Object> sprites = new ArrayList<>(get(layers.get(1), "bubbles"));
        for (Object kind : (List<?>) get(layers.get(0), "sprites")) sprites.addAll(get(kind, "sprites"));
        for (Object s : sprites) {
            xy.add(get(s, "x"));
            xy.add(get(s, "y"));
        }
        return xy;
    }

    @Test
    public void engineRunsTheCompactSceneAndPansWithTheLauncher() throws Exception {
        FeedingFreenzyWallpaper service = Robolectric.setupService(FeedingFreenzyWallpaper.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        GameHost.BitmapHolder holder = new GameHost.BitmapHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, GameHost.WIDTH, GameHost.HEIGHT);
        // bubbles spawn once a second of uptime has passed
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        engine.onVisibilityChanged(true);
        assertTrue(holder.drawsMore());

        GameManager controller = get(engine, "controller");
        GameSurfaceCallback scene = get(engine, "surfaceCallback");
        // Unlike the game, the wallpaper controller has no player and no stage menu, and queues no
        // message 1.
        assertNull(get(controller, "player"));
        assertNull(get(controller, "stageMenu"));
        assertFalse(controller.hasMessages(1));
        // a scene of 1.2 times 800x480 with the view at its bottom
        Point scroll = scene.getScroll();
        // The scene is 960 x 576, so the scroll limits are 160 and 96; x starts centred at 80 and
        // y at the bottom, 96.
        assertEquals(new Point(80, 96), scroll);

        engine.onVisibilityChanged(false);
        int frames = holder.frames.get();
        List<?> layers = get((LayerStack) get(controller, "stageAction"), "layers");
        // There are 12 fish kinds, but the four positions show one bubble and one fish in total at
        // this point.
        assertEquals(12, ((List<?>) get(layers.get(0), "sprites")).size());
        List<Float> before = positions(layers);
        assertEquals(4, before.size());
        // While hidden, 50 ms pass with no new frame.
        Thread.sleep(50);
        assertEquals(frames, holder.frames.get());

        // showing resumes drawing; the 100 ms that pass then move the scene
        engine.onVisibilityChanged(true);
        assertTrue(holder.drawsMore());
        // Frames drawn after uptime has moved use the new time; the && makes the second wait
        // happen only if the first frame came.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertTrue(holder.drawsMore() && holder.drawsMore());
        engine.onVisibilityChanged(false);
        List<Float> after = positions(layers);
        // the bubble rose, the fish swam
        assertTrue(after.get(1) < before.get(1));
        assertNotEquals(before.get(2), after.get(2));
        assertNotEquals(before.get(3), after.get(3));

        // The scroll is the offset times the scroll limit: 0.5 of 160 is 80 and 0 of 96 is 0,
        // while offsets of 1 and 1 give 160 and 96.
        engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        assertEquals(new Point(80, 0), scroll);
        engine.onOffsetsChanged(1f, 1f, 0.25f, 0f, 0, 0);
        assertEquals(new Point(160, 96), scroll);

        // The thread is read before teardown. Destroying the engine ends it and leaves the
        // controller without a sound player.
        Thread renderer = get(scene, "renderThread");
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        renderer.join(5000);
        assertFalse(renderer.isAlive());
        assertNull(get(controller, "soundPlayer"));
    }
}
