/*
 * LruCache of bitmaps keyed by asset path. A miss loads the asset through ImageUtil.loadBitmap,
 * entries are weighed in bytes, and any bitmap leaving the cache is recycled.
 */
package com.prirotor.feedingfrenzy.graphics;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.prirotor.feedingfrenzy.util.ImageUtil;

public class BitmapCache extends LruCache<String, Bitmap> {
  private AssetManager assets;

  public BitmapCache(Resources resources,int size){
    super(size);
    assets = resources.getAssets();
  }

  @Override
  protected int sizeOf(String s, Bitmap bitmap) {
    // Bytes per row times rows, so the constructor's size is a byte budget.
    return bitmap.getRowBytes() * bitmap.getHeight();
  }

  @Override
  protected Bitmap create(String s) {
    Bitmap retval = null;

    retval = ImageUtil.loadBitmap(assets, s);
    if (retval != null) Log.d("BitmapCache", "create bitmap to cache " + s);
    return retval;
  }

  @Override
  protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
    Log.d("BitmapCache", "recycle bitmap " + key);
    // Eviction, removal or replacement all recycle the bitmap, so callers must not keep drawing
    // one after it leaves the cache.
    if (!oldValue.isRecycled()) oldValue.recycle();
  }
}
