/*
 * Live wallpaper service that starts a bitmap preload with no listener when it is created. It
 * copies the application's cache and fish table into package fields, which each WallpaperEngine
 * reads when it builds its controller.
 */
package com.prirotor.feedingfrenzy;

import android.service.wallpaper.WallpaperService;

import com.prirotor.feedingfrenzy.game.FishTable;
import com.prirotor.feedingfrenzy.graphics.BitmapCache;

public class FeedingFreenzyWallpaper extends WallpaperService {

    BitmapCache imageCache;
    FishTable fishTable;

    @Override
    public void onCreate() {
        super.onCreate();
        FeedingFreenzyApplication application = (FeedingFreenzyApplication) getApplication();
        application.startPreload(null);
        imageCache = application.getImageCache();
        fishTable = application.getFishTable();
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
