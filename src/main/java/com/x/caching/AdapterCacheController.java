package com.x.caching;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talmetec.teleyare.logic.caching.AnimationSwitcherListener;
import com.talmetec.teleyare.logic.caching.OnSwitch;

/**
 * Cache controller for list adapters: shows a default image, then the cached or downloaded
 * bitmap, swapping a freshly downloaded one in through the given animation.
 */
public class AdapterCacheController extends UltraBitmapDiskCacheDownloaderController {

    public AdapterCacheController(String cacheDirectory) {
        super(cacheDirectory);
    }

    /**
     * defaultObject is a drawable resource id (Integer) or a Bitmap, shown until the image is
     * ready.
     */
    protected void m_downloadAndSetBitmap(final ImageView imageView, String path, Object defaultObject,
                                          final AnimationSwitcherListener animationSwitcherListener) {
        if (defaultObject instanceof Integer) imageView.setImageResource((Integer) defaultObject);
        else if (defaultObject instanceof Bitmap) imageView.setImageBitmap((Bitmap) defaultObject);
        get(imageView, path, new UltraBitmapDiskCacheURLControllerListener() {
            @Override
            public void onStartingDownload(String url) {
            }

            @Override
            public void onDownloading(float progress) {
            }

            @Override
            public void onError(Exception ex) {
            }

            @Override
            public void onFinish(String url, final Bitmap bitmap, boolean isDownloaded) {
                if (!isDownloaded || animationSwitcherListener == null) {
                    imageView.setImageBitmap(bitmap);
                    return;
                }
                animationSwitcherListener.start(new OnSwitch() {
                    @Override
                    public void onSwitch() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }
}
