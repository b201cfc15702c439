/*
 * Stores bitmaps as PNG files in one directory: put writes a file named after the URL, get decodes
 * it back through decodeFile with the current max size, and clearCache deletes the directory's
 * files.
 */
package com.x.caching;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps bitmaps as PNG files in one directory, one file per URL. Bitmaps are read back scaled
 * down to the max width/height size when one is set.
 */
public class BitmapDiskCacheController extends BaseCacheController {

    private final File mCacheDirectory;
    /**
     * 0 leaves decoding at full size; set it before get to have files read back sampled down.
     */
    private int mMaxWidthHeightSize = 0;

    public BitmapDiskCacheController(String cacheDirectory) {
        mCacheDirectory = new File(cacheDirectory);
        mCacheDirectory.mkdirs();
    }

    public void setMaxWidthHeightSize(int size) {
        mMaxWidthHeightSize = size;
    }

    public void put(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) return;
        try {
            FileOutputStream out = new FileOutputStream(m_fileOf(url));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // A failed write is only printed, so that bitmap is simply not cached.
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap get(String url) {
        return url == null ? null : get(m_fileOf(url));
    }

    public Bitmap get(File file) {
        return file.exists() ? decodeFile(file.getPath(), mMaxWidthHeightSize) : null;
    }

    public void clearCache() {
        File[] files = mCacheDirectory.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
    }

    private File m_fileOf(String url) {
        // Names come from the URL's hash in hex plus its length, so two URLs share a file only
        // when both match.
        return new File(mCacheDirectory, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".png");
    }
}
