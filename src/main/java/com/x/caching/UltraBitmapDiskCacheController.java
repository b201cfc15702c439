/*
 * Puts an in-memory bitmap cache (the shared BitmapCacheController) in front of the disk cache
 * this class extends. Reads try memory first, then disk, and copy any disk hit into memory. Writes
 * go to both layers unless one of the single-layer methods is used. getInstance keeps one lazily
 * created instance, and it ignores the directory on later calls.
 */
package com.x.caching;

import android.graphics.Bitmap;

public class UltraBitmapDiskCacheController extends BitmapDiskCacheController {

    private static UltraBitmapDiskCacheController mInstance;

    protected BitmapCacheController mBitmapCacheController;


    public UltraBitmapDiskCacheController(String cacheDirectory) {
        super(cacheDirectory);

        mBitmapCacheController = BitmapCacheController.getInstance();
    }


    @Override
    public void put(String url, Bitmap bitmap) {
        super.put(url, bitmap);

        // super.get(url) reads from disk only, so the memory cache gets the bitmap read back
        // from disk, not the one passed in.
        mBitmapCacheController.put(url, super.get(url));
    }

    public void putInDiskOnly(String url, Bitmap bitmap) {
        super.put(url, bitmap);
    }

    public void putInMemoryOnly(String url, Bitmap bitmap) {
        mBitmapCacheController.put(url, bitmap);
    }

    @Override
    public Bitmap get(String url) {

        Bitmap rt = mBitmapCacheController.get(url);

        if (rt == null) {

            // Memory miss: read from disk, and copy a hit into memory so the next get for this URL
            // skips the disk.
            rt = super.get(url);

            if (rt != null) {
                mBitmapCacheController.put(url, rt);
            }
        }

        return rt;
    }


    public static UltraBitmapDiskCacheController getInstance(String cacheDirectory) {
        if (mInstance == null) {
            // cacheDirectory only matters on the first call; later calls return the existing
            // instance whatever directory they pass.
            mInstance = new UltraBitmapDiskCacheController(cacheDirectory);
        }

        return mInstance;
    }
}
