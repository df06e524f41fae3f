/*
 * Owns the bitmap cache and fish table for the whole process, builds them in onCreate, and hands
 * them to the activities and the wallpaper through package-private getters. startPreload runs a
 * StagePreloader thread over both objects, so onCreate must have run first or the preloader gets
 * null references.
 */
package com.prirotor.feedingfrenzy;

import android.app.Application;
import android.content.res.Resources;
import android.util.Log;

import com.prirotor.feedingfrenzy.game.FishTable;
import com.prirotor.feedingfrenzy.graphics.BitmapCache;

public class FeedingFreenzyApplication extends Application {

    private BitmapCache imageCache;
    private FishTable   fishTable;

    public FeedingFreenzyApplication() {
        // Creates the shared settings instance with this application as its context, so later
        // getInstance calls reuse it whatever context they pass.
        GameSettings.getInstance(this);
    }

    BitmapCache getImageCache() {
        return imageCache;
    }

    /**
     * Loads the bitmaps of all fish types on a background thread.
     *
     * @param listener notified when loading is done, may be null
     */
    void startPreload(PreloadListener listener) {
        StagePreloader stagePreloader = new StagePreloader(listener);
        stagePreloader.setImageCache(imageCache);
        stagePreloader.setFishTable(fishTable);
        stagePreloader.start();

    }

    FishTable getFishTable() {
        return fishTable;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        long maxMem = Runtime.getRuntime().maxMemory();
        Log.d("FeedingApp", "App max memory is " + maxMem / 1024 + "kb");
        // The bitmap cache gets 40% of the heap limit, truncated to an int; e.g. a 256 MB max
        // gives about 102 MB.
        int cacheSize = (int) (maxMem * 0.40f);
        Log.d("FeedingApp", "Set bitmap cache size to " + cacheSize / 1024 + "kb");
        Resources resources = getResources();
        imageCache = new BitmapCache(resources, cacheSize);
        fishTable = new FishTable();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        imageCache.evictAll();
    }
}
