/*
 * Loads an image from a URL into an ImageView through the Universal Image Loader singleton, using
 * a chain of setters that ends in start(). Callers get an instance from with() or the Activity
 * constructor. They set the target with into() and the source with url(), may pick placeholder,
 * error image, display options, a loading view and listeners, and then call start(). start() fills
 * in default options if none were chosen and configures the global loader on first use. It then
 * passes the request to displayImage with a listener that shows or hides the loading view and
 * fades in the bitmap. existInCache() checks the same global disk cache without loading anything.
 */
package com.talmetec.teleyare.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.logic.Social;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageDownloader {

    /**
     * The context is static, so constructing any ImageDownloader overwrites the context seen by
     * every other instance.
     */
    private static Context context;
    private Activity activity;
    private DisplayImageOptions options;
    /**
     * The loading and empty-URI image and the failure image both default to the same banner
     * drawable until placeholder() or error() replaces them.
     */
    private int placeholder = R.drawable.bg_banner;
    private int error = R.drawable.bg_banner;
    private static ImageDownloader imageDownloader;
    private ImageView imageView;
    private String url;
    private String url2;
    private String path;
    private boolean loading = false;
    private View loadingView;
    private static final String TAG = "IMAGE_DOWNLOADER==>";

    private ImageLoadingListener imageLoadingListener;

    private ProgressHandler progressHandler;

    /**
     * Keeps the Activity and stores its application context in the shared static field, so the
     * stored context is not tied to this Activity's lifetime.
     */
    public ImageDownloader(Activity mActivity) {
        this.activity = mActivity;
        this.context = mActivity.getApplicationContext();
    }

    /**
     * Package-private; with() is the public way to build from any context, which is stored as
     * given.
     */
    ImageDownloader(Context mContext) {
        this.context = mContext;
    }

    public ImageDownloader into(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    /**
     * The drawable is read when options are built, so it must be set before circleBitmap() or
     * rounded(), or before start() when the defaults are used.
     */
    public ImageDownloader error(int errorView) {
        error = errorView;
        return this;
    }

    /**
     * Same ordering rule as error(): options already built by circleBitmap() or rounded() keep the
     * old drawable.
     */
    public ImageDownloader placeholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImageDownloader setProgressHandler(ProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
        return this;
    }

    public ImageDownloader url(String url) {
        this.url = url;
        return this;
    }

    /**
     * A non-null path makes start() skip the load, because displayImage is called only when path
     * is null.
     */
    public ImageDownloader path(String path) {
        this.path = path;
        return this;
    }

    public static ImageDownloader with(Context context) {
        return new ImageDownloader(context);
    }

    /**
     * This listener replaces the one start() builds for the loading view, so a view set with
     * enableLoading() is not shown or hidden while a custom listener is set.
     */
    public ImageDownloader setImageLoadingListener(ImageLoadingListener imageLoadingListener) {
        this.imageLoadingListener = imageLoadingListener;
        return this;
    }

    /**
     * Options are built here only when noPlaceHolder(), circleBitmap() or rounded() did not set
     * them first. The listener below is passed with this load only.
     */
    public void start() {
        if (options == null) {
            defaultOptions();
        }
        // A new wrapper is created on every start(), so its list of already displayed URIs starts
        // empty for each load.
        AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
        ImageLoader imageLoader = ImageLoader.getInstance();

        // Default downstream listener: it shows the loading view when the load starts and hides it
        // on any of the three ending events; each call checks for null because enableLoading() is
        // optional.
        animateFirstListener.next = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (loadingView != null)
                    loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason
                    failReason) {
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap
                    loadedImage) {
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
            }
        };

        // The global loader is configured lazily, on the first start() that finds it
        // uninitialized.
        if (!imageLoader.isInited()) {
            imageDownloaderConfiguration();
        }

        if (path == null) {
            if (imageLoadingListener != null) {
                animateFirstListener.next = imageLoadingListener;
            }
            // Start, failure, cancel and completion events go through the wrapper to the chosen
            // listener, while progress counts go straight to progressHandler if one was set.
            imageLoader.displayImage(url, imageView, options, animateFirstListener, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    if (progressHandler != null)
                        progressHandler.onProgress(imageUri, view, current, total);
                }
            });
        }
    }

    /**
     * Returns true only when the global disk cache maps the URL to a file that exists on disk; a
     * null URL or a missing entry gives false.
     */
    public static boolean existInCache(String imageUrl){
        boolean result = false;
        if (ImageLoader.getInstance() != null && ImageLoader.getInstance().getDiscCache() != null) {
            if(imageUrl != null && ImageLoader.getInstance().getDiscCache().get(imageUrl) != null) {
                File file = ImageLoader.getInstance().getDiscCache().get(imageUrl);
                result = file.exists();
            }
        }
        return result;
    }

    public ImageDownloader enableLoading(View view) {
        this.loadingView = view;
        return this;
    }

    /**
     * Uses the placeholder while loading and for a null or empty URI, uses the error drawable on
     * failure, and turns on both memory and disk caching.
     */
    private void defaultOptions() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Builds options with no placeholder or error drawable, so the view keeps what it showed until
     * the bitmap arrives. Like circleBitmap() and rounded(), it replaces the whole options object,
     * so when these are chained only the last call counts.
     */
    public ImageDownloader noPlaceHolder() {
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return this;
    }

    /**
     * Draws the bitmap as a circle with a stroke of width 2.0 in the primary dark color, and
     * applies EXIF orientation.
     */
    public ImageDownloader circleBitmap() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(context.getResources().getColor(R.color.colorPrimaryDark), 2.0f))
                .build();
        return this;
    }

    /**
     * rounded is the corner radius given to RoundedBitmapDisplayer; EXACTLY_STRETCHED scales the
     * decoded image to the target size, enlarging it if needed.
     */
    public ImageDownloader rounded(int rounded) {
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(rounded))
                .showImageOnLoading(placeholder)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        return this;
    }

    /**
     * Builds the global configuration, initializes the ImageLoader singleton with it and returns
     * it. Sizes are in bytes: memory 2 * 1024 * 1024 = 2,097,152 and disk 50 * 1024 * 1024 =
     * 52,428,800, with cached images bounded at 480 by 800. Three threads run at
     * Thread.NORM_PRIORITY - 2 = 5 - 2 = 3 and take tasks in FIFO order. Disk files go in Social's
     * cache directory, named by the URI's hash code.
     */
    public ImageLoaderConfiguration imageDownloaderConfiguration() {

        File cacheDir = Social.getInstance(context).getCacheDir();
        // Create global configuration and initialize ImageLoader with this
        // configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        // start() calls this method only while isInited() is false.
        ImageLoader.getInstance().init(config);
        return config;
    }

    /**
     * Forwards every loading event to next, which must be non-null before any event arrives;
     * start() sets it before calling displayImage. On completion with a bitmap it also fades the
     * image in over 500 ms the first time a URI completes on this listener.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        ImageLoadingListener next;

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            next.onLoadingStarted(imageUri, view);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            next.onLoadingFailed(imageUri, view, failReason);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            next.onLoadingCancelled(imageUri, view);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            next.onLoadingComplete(imageUri, view, loadedImage);
            if (loadedImage != null) {
                // The cast holds because start() always passes imageView as the target view.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Called from start()'s progress listener with the URI, the target view, and the current and
     * total counts reported by the loader.
     */
    public interface ProgressHandler {
        void onProgress(String imageUri, View view, int current, int total);
    }

    public interface Listener {
        void onComplate();
    }
}
