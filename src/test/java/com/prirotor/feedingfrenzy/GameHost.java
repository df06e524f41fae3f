/*
 * Test helper that builds GameActivity with Robolectric's full setup, then looks up the view's
 * surface callback, the game controller and, by reflection, any private field. Robolectric gives
 * the SurfaceView no real surface, so withSurface passes a BitmapHolder to the callback's create
 * and change methods. The frames the renderer posts are counted so tests can wait for drawing.
 * Touches go straight to the activity's onTouch, and tapStage then idles the main looper so the
 * work the tap posted runs. Field initialisers run in order, so the activity exists before the
 * view, scene and controller are looked up.
 */
package com.prirotor.feedingfrenzy;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.prirotor.feedingfrenzy.game.GameManager;
import com.prirotor.feedingfrenzy.graphics.Fish;
import com.prirotor.feedingfrenzy.graphics.LayerStack;
import com.prirotor.feedingfrenzy.graphics.SpriteLayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Plays Android's part for GameActivity's SurfaceView and reaches into the running game. */
class GameHost {
    /**
     * Size of the fake screen, used for surfaces and touch expectations.
     */
    static final int WIDTH = 800, HEIGHT = 480;

    /** The host's surface: its canvas draws into a bitmap, and posted frames are counted. */
    static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Every lockCanvas wraps this one bitmap, so each frame draws over the last.
         */
        final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        /**
         * Atomic because the render thread posts frames while the test thread reads the count.
         */
        final AtomicInteger frames = new AtomicInteger();

        @Override
        public Canvas lockCanvas() {
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames.incrementAndGet();
        }

        /** Waits up to 5 s for more frames than seen so far. */
        boolean drawsMore() throws InterruptedException {
            int seen = frames.get();
            // Polls every 10 ms up to 500 times, so it returns false after about 5 s with no new
            // frame.
            for (int i = 0; i < 500 && frames.get() <= seen; i++) Thread.sleep(10);
            return frames.get() > seen;
        }
    }

    final ActivityController<GameActivity> lifecycle =
            Robolectric.buildActivity(GameActivity.class).setup();
    final GameActivity activity = lifecycle.get();
    final SurfaceView view = activity.findViewById(R.id.game_surface);
    /**
     * Takes the first callback registered on the view's fake holder; the cast requires it to be a
     * GameSurfaceCallback.
     */
    final GameSurfaceCallback scene = (GameSurfaceCallback)
            shadowOf(view).getFakeSurfaceHolder().getCallbacks().iterator().next();
    final GameManager controller = get(activity, "controller");
    final BitmapHolder holder = new BitmapHolder();

    /** Hands the scene a surface of WIDTH x HEIGHT, as Android does once the view is laid out. */
    GameHost withSurface() {
        // Created first and then changed, the order Android uses; the change call is what gives
        // the scene its WIDTH x HEIGHT size.
        scene.surfaceCreated(holder);
        scene.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        return this;
    }

    /** Destroys the activity and waits for its render thread to end. */
    void close() throws InterruptedException {
        // The thread is read before destroying the activity. The join waits at most 5 s, so a
        // thread that never ends shows up in a later isAlive check instead of blocking. The
        // isDestroyed check lets a test close the host itself before the @After hook runs.
        Thread renderer = get(scene, "renderThread");
        if (!activity.isDestroyed()) lifecycle.pause().stop().destroy();
        renderer.join(5000);
    }

    void touch(int action, int x, int y) {
        // The down and event times are 0, and the meta state is 0.
        activity.onTouch(view, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Presses and releases the stage menu's button i. */
    void tapStage(int i) {
        // Taps the centre of the button's private bounds rectangle.
        Rect bounds = get(menuButtons().get(i), "bounds");
        touch(MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
        touch(MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY());
        // idle(0) runs the main-looper messages that are already due, such as UI updates the tap
        // posted.
        idle(0);
    }

    List<?> menuButtons() {
        return get(get(controller, "stageMenu"), "buttons");
    }

    int unlockedStages() {
        int n = 0;
        // A button counts as unlocked when its selected field is true.
        for (Object button : menuButtons()) if (GameHost.<Boolean>get(button, "selected")) n++;
        return n;
    }

    Fish player() {
        return get(controller, "player");
    }

    LayerStack stage() {
        return get(controller, "stageAction");
    }

    /** Spawns a fish of the stage's i-th kind centred on the player; returns its kind. */
    SpriteLayer placeFishOnPlayer(int i) throws ReflectiveOperationException {
        List<?> layers = get(stage(), "layers");
        // Layer 0's sprites are read as one SpriteLayer per fish kind of the stage.
        SpriteLayer kind = (SpriteLayer) ((List<?>) get(layers.get(0), "sprites")).get(i);
        // The spawned fish gets its own copy of the frames, and its position is set so the two
        // centres match. For example, a player at x 100 that is 40 wide, with a frame width of 20,
        // gives x = 100 + 20 - 10 = 110.
        Object fish = kind.spawn();
        Point p = player().getPosition();
        set(fish, "image", kind.getFrames().clone());
        set(fish, "x", (float) (p.x + player().getWidth() / 2 - kind.getFrameWidth() / 2));
        set(fish, "y", (float) (p.y + player().getHeight() / 2 - kind.getFrameHeight() / 2));
        return kind;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            return (T) field(o, name).get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object o, String name, Object value) throws ReflectiveOperationException {
        field(o, name).set(o, value);
    }

    /**
     * Walks up from the runtime class so that inherited private fields are found too, and throws
     * NoSuchFieldException with the field's name when no class declares it.
     */
    private static Field field(Object o, String name) throws NoSuchFieldException {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
