/*
 * Background thread that walks every fish id from the table's max down to its min and requests
 * each of that type's bitmap names from the cache. It then calls the listener, if one was given,
 * on this same thread. Both setters must be called before start.
 */
package com.prirotor.feedingfrenzy;

import com.prirotor.feedingfrenzy.game.FishTable;
import com.prirotor.feedingfrenzy.graphics.BitmapCache;

public class StagePreloader extends Thread {

    private FishTable   fishTable;
    private BitmapCache imageCache;
    private PreloadListener listener;

    public StagePreloader(PreloadListener listener) {
        this.listener = listener;
    }

    public void setFishTable(FishTable fishTable) {
        this.fishTable = fishTable;
    }

    public void setImageCache(BitmapCache imageCache) {
        this.imageCache = imageCache;
    }

    @Override
    public void run() {
        int maxId = fishTable.getMaxId();
        int minId = fishTable.getMinId();
        for (int id = maxId; id >= minId; id--) {
            for (String name : fishTable.getFishType(id).names) {
                imageCache.get(name);
            }
        }
        if (listener != null) {
            listener.onPreloadComplete();
        }
    }
}
