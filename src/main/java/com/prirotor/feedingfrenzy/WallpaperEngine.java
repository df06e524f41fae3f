/*
 * Each engine builds its own GameSurfaceCallback and GameManager in onCreate, using the cache and
 * fish table that the service copied from the application, and forwards the engine's surface
 * events to that callback. Visibility changes pause and resume the manager, and home-screen
 * offsets become a scroll fraction.
 */
package com.prirotor.feedingfrenzy;

import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.prirotor.feedingfrenzy.game.GameManager;

/**
 * Runs the game as a live wallpaper: no touch input and no action listener; only size changes
 * reach the controller.
 */
class WallpaperEngine extends WallpaperService.Engine {

    private GameManager controller;
    private GameSurfaceCallback surfaceCallback;
    final FeedingFreenzyWallpaper wallpaper;

    WallpaperEngine(FeedingFreenzyWallpaper feedingFreenzyWallpaper) {
        // An inner Engine needs its enclosing service instance, hence the qualified super call.
        feedingFreenzyWallpaper.super();
        wallpaper = feedingFreenzyWallpaper;
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        surfaceCallback = new GameSurfaceCallback();
        // True marks wallpaper mode; GameActivity passes false.
        controller = new GameManager(wallpaper, true);
        controller.setSceneController(surfaceCallback);
        controller.setBitmapCache(wallpaper.imageCache);
        controller.setFishTable(wallpaper.fishTable);
        controller.init();

        surfaceCallback.setSizeListener(controller);
    }

    @Override
    public void onDestroy() {
        Log.d("FreenzyWallper", "engine stop...");
        controller.release();
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset,
                                 float xOffsetStep, float yOffsetStep,
                                 int xPixelOffset, int yPixelOffset) {
        // Only the fractional offsets are used; the pixel and step values are ignored.
        controller.setScrollFraction(xOffset, yOffset);
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("FreenzyWallper", String.format("surface changed, size<%d, %d>", width, height));
        // The new size reaches the manager through the surface callback before the holder is
        // handed to the render thread.
        surfaceCallback.surfaceChanged(holder, format, width, height);
        // Every surface change, the first one after creation included, starts the test stage again
        // once the new size has been passed on.
        controller.startTestStage();
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        Log.d("FreenzyWallper", "surface created");
        surfaceCallback.surfaceCreated(holder);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        Log.d("FreenzyWallper", "surface destroyed");
        surfaceCallback.surfaceDestroyed(holder);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        Log.d("FreenzyWallper", "visibility changed " + visible);
        if (visible)
            controller.resume();
        else
            controller.pause();
    }


}
