/*
 * Draws the scene in a loop guarded by its own monitor; GameSurfaceCallback locks the same monitor
 * to set the surface and the running and stopped flags, then notifies. Each pass waits while there
 * is no surface or the scene is paused, and it exits once stopped is set. Otherwise it locks the
 * canvas, clears it to black, then updates and draws every enabled action in list order, passing
 * the time since the last frame. The rendering flag tells surfaceDestroyed that a frame may still
 * use the old surface; it is cleared and notified before the thread goes idle.
 */
package com.prirotor.feedingfrenzy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.prirotor.feedingfrenzy.graphics.LayerStack;

/**
 * Renders the scene on a separate thread.
 */
class RenderThread extends Thread {
    final GameSurfaceCallback owner;
    /**
     * It starts false, so nothing is drawn until resumeScene sets it.
     */
    boolean running;
    boolean stopped;
    boolean rendering;
    SurfaceHolder surface;
    Rect    clipRect;

    RenderThread(GameSurfaceCallback owner)
    {
        clipRect = new Rect();
        this.owner = owner;
    }

    @Override
    public void run() {
        long startTime = SystemClock.uptimeMillis();
        Log.d("HolderCallback", "Renderer thread running.");

        do
            synchronized(this) {
                // A loop rather than an if, so a wakeup that still finds no surface or a paused
                // scene waits again.
                while (surface == null || !running) {
                    if (rendering) {
                        rendering = false;
                        this.notify();
                    }
                    if (stopped) {
                        Log.d("HolderCallback", "break renderer loop");
                        return;
                    }

                    try {
                        Log.d("HolderCallback", String.format("waiting renderer(no surface: %s, not running: %s...", surface == null, !running));

                        this.wait();
                    } catch (InterruptedException e) {
                        // ignore
                    }

                    // The clock restarts after each wait, so idle time is not passed to the
                    // actions as one huge frame step.
                    startTime = SystemClock.uptimeMillis();
                }
                if (stopped) {
                    return;
                }
                if (!rendering) {
                    rendering = true;
                    this.notify();
                }

                // the canvas is locked while holding the lock, so the
                // surface cannot be swapped in the meantime
                SurfaceHolder surfaceHolder = surface;
                Canvas offscreen = surfaceHolder.lockCanvas();

                if (offscreen == null)
                {
                    Log.i("HolderCallback", "Failure locking canvas");
                    startTime = SystemClock.uptimeMillis();
                    // A failed lock restarts the pass without drawing, and the timer is reset so
                    // the skipped time is not counted.
                    continue;
                }
                offscreen.drawColor(Color.BLACK);
                final long curTime = SystemClock.uptimeMillis();
                // Milliseconds since the previous frame; e.g. a start of 1000 and a current time
                // of 1016 give 16.
                final long frameTime = curTime - startTime;

                for (Object item : owner.actions) {
                    final LayerStack action = (LayerStack) item;
                    if(action.isEnabled()) {
                        // Called for each enabled action every frame, before its update.
                        if(owner.actionListener != null)
                            owner.actionListener.onActionFinished(action);
                        action.update(frameTime);

                        offscreen.save();

                        // Only actions whose page count is 0 are shifted by the camera; the rest
                        // draw unshifted.
                        if(action.getPageCount() == 0)
                            offscreen.translate(-owner.viewport.x, -owner.viewport.y);
                        action.draw(offscreen);
                        offscreen.restore();
                    }
                }
                startTime = curTime;
                if (surfaceHolder != surface) {
                    continue;
                }
                surface.unlockCanvasAndPost(offscreen);
            }
        while (true);
    }

}
