package com.x.caching;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers shared by the cache controllers: byte-array conversion and decoding a file
 * scaled down to fit a size.
 */
public class BaseCacheController {

    public static Bitmap convertArrayToBitmap(byte[] array) {
        return array == null ? null : BitmapFactory.decodeByteArray(array, 0, array.length);
    }

    public static byte[] convertBitmapToArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Decodes the file of a file Uri, scaled to fit width x height with its proportions kept.
     */
    public static Bitmap getResizedBitmap(Uri uri, int width, int height) {
        Bitmap bitmap = decodeFile(uri.getPath(), Math.max(width, height));
        if (bitmap == null) return null;
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        return scale == 1f ? bitmap : Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Decodes a file with the largest power-of-two sample size that keeps both sides at least
     * maxSize (0 means full size). Returns null when the file cannot be decoded.
     */
    protected static Bitmap decodeFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (maxSize > 0 && options.outWidth / (options.inSampleSize * 2) >= maxSize
                && options.outHeight / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
