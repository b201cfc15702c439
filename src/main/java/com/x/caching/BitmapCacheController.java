/*
 * Holds one process-wide LruCache of bitmaps keyed by URL, reached through the lazily created,
 * synchronized getInstance.
 */
package com.x.caching;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The shared in-memory bitmap cache, limited to an eighth of the heap.
 */
public class BitmapCacheController {

    private static BitmapCacheController mInstance;

    /**
     * The budget and sizeOf are both in KB: e.g. a 256 MB heap gives 262144 / 8 = 32768 KB.
     * Bitmaps under 1 KB count as 0.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    public static synchronized BitmapCacheController getInstance() {
        if (mInstance == null) {
            mInstance = new BitmapCacheController();
        }
        return mInstance;
    }

    public Bitmap get(String url) {
        // LruCache throws on a null key, so a null URL returns null instead.
        return url == null ? null : mCache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) mCache.put(url, bitmap);
    }

    public void clearCache() {
        mCache.evictAll();
    }
}
