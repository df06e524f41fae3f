package com.prirotor.feedingfrenzy;

import android.graphics.Point;
import android.util.Log;
import android.view.SurfaceHolder;

import com.prirotor.feedingfrenzy.game.ActionListener;
import com.prirotor.feedingfrenzy.game.SceneController;
import com.prirotor.feedingfrenzy.graphics.LayerStack;
import com.prirotor.feedingfrenzy.graphics.SizeChangedListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes surface events to RenderThread and keeps the actions it draws, ordered by getSelected()
 * ascending.
 */
public class GameSurfaceCallback implements SurfaceHolder.Callback,
                                            SceneController {

    CopyOnWriteArrayList actions;
    Point                viewport;
    private RenderThread renderThread;

    ActionListener       actionListener;
    private SizeChangedListener sizeListener;

    public GameSurfaceCallback() {
        // Copy-on-write lets the render thread iterate while actions are added or removed from
        // other threads.
        actions = new CopyOnWriteArrayList();
        viewport = new Point();
        // The thread starts at once and waits until it has a surface and the scene is resumed.
        renderThread = new RenderThread(this);
        renderThread.start();
    }

    /**
     * 返回摄像机位置
     *
     * @return 摄像机位置
     */
    @Override
    public Point getScroll() {
        // Returns the live point, so later scrollTo and moveCamera calls are seen through it.
        return viewport;
    }

    @Override
    public void scrollTo(int scrollToX, int scrollToY) {
        viewport.set(scrollToX, scrollToY);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void addAction(LayerStack action) {
        // binary search for the insertion point that keeps the list sorted
        int mid = 0;
        int l = 0;
        int r = actions.size() - 1;
        int selected = action.getSelected();
        while (l <= r) {
            mid = (l + r) / 2;
            // Equal keys move right, so a new action goes after existing equals; e.g. keys
            // [1,2,2,5], adding 2 inserts at index 3.
            if (selected >= ((LayerStack)actions.get(mid)).getSelected())
                l = mid + 1;
            else
                r = mid - 1;
        }

        actions.add(l, action);
    }

    public void setSizeListener(SizeChangedListener listener) {
        this.sizeListener = listener;
    }

    @Override
    public void pauseScene() {
        // State changes are made under the thread's monitor, and notify() wakes it from wait().
        synchronized (renderThread) {
            renderThread.running = false;
            renderThread.notify();
        }
    }

    /**
     * 移动摄像机位置,其实就是地图阵列偏移
     *
     * @param dx x偏移
     * @param dy y偏移
     */
    @Override
    public void moveCamera(int dx, int dy) {
        viewport.offset(dx, dy);
    }

    @Override
    public void removeAction(LayerStack action) {
        actions.remove(action);
    }

    @Override
    public void resumeScene() {
        synchronized (renderThread) {
            renderThread.running = true;
            renderThread.notify();
        }
    }

    @Override
    public void releaseScene() {
        // The thread returns at its next check and cannot be restarted.
        synchronized (renderThread) {
            renderThread.stopped = true;
            renderThread.notify();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The size listener is told before the new holder reaches the render thread, under its
        // lock, so the scene is not laid out again while a frame draws it.
        synchronized (renderThread) {
            if (sizeListener != null)
                sizeListener.onSizeChanged(width, height);
            renderThread.surface = holder;
            renderThread.notify();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (renderThread) {
            renderThread.surface = holder;
            renderThread.notify();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (renderThread) {
            renderThread.surface = null;
            renderThread.notify();
            // wait() releases this lock so the render thread can run and clear rendering; it
            // notifies when it does.
            while (renderThread.rendering) {
                try {
                    Log.d("HolderCallback", "waiting renderer thread terminate...");
                    renderThread.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d("HolderCallback", "renderer thread terminated");
        }
    }
}
