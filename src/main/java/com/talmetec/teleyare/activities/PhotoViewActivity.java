/*
 * Shows one image or web page full screen. The caller picks the source through intent extras, set
 * by the static start helpers at the bottom. onCreate finds the loading view first, then fills the
 * image view, and last loads the web view; that order matters because both of the later steps hide
 * the shared loading view. A remote photo goes through a disk-cached downloader whose cache is
 * cleared and whose downloads are cancelled on every onStop. The bitmap helper can also pass a
 * shared-element view, so the image animates in under a transition name that the receiving side
 * sets on its image view.
 */
package com.talmetec.teleyare.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.x.caching.BaseCacheController;
import com.x.caching.UltraBitmapDiskCacheDownloaderController;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends AppCompatActivity {

    public static final String EXTRA_BITMAP = "EXTRA_BITMAP";
    public static final String EXTRA_BITMAP_ARRAY = "EXTRA_BITMAP_ARRAY";
    /**
     * Read in m_init_imageView as a fallback source, but none of the start helpers shown here pass
     * a bitmap under EXTRA_BITMAP; the bitmap helper sends a byte array under EXTRA_BITMAP_ARRAY
     * instead.
     */
    private static final String EXTRA_RESOURCE_ID = "EXTRA_RESOURCE_ID";
    /**
     * The transition name must match on both sides: the start helper pairs the source view with
     * it, and m_init_imageView gives it to the target image view.
     */
    private static final String SHARED_ELEMENT_IMAGE_VIEW = "SHARED_ELEMENT_IMAGE_VIEW";
    public static final String EXTRA_URI = "EXTRA_URI";
    public static final String EXTRA_URI_THUMBNAIL = "EXTRA_URI_THUMBNAIL";
    public static final String EXTRA_WEB_URL = "EXTRA_WEB_URL";
    private View loadingView;
    // Web View
    private WebView webView;
    private String mUrl;
    private ImageView imageView;

    private UltraBitmapDiskCacheDownloaderController mOriginalSizeCateController;
    private CacheControllerCompat mCacheControllerCompat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        mCacheControllerCompat = CacheControllerCompat.getInstance(getApplicationContext());
        // Downloads the full-size photo into its own OriginalSizeCache folder under the app cache
        // dir, apart from the shared thumbnail cache in mCacheControllerCompat.
        mOriginalSizeCateController = new UltraBitmapDiskCacheDownloaderController(Social.getInstance(getApplicationContext()).getCacheDir().getPath() + "/OriginalSizeCache");
        mOriginalSizeCateController.setMaxWidthHeightSize(1000);

        // Must run before m_init_imageView and m_init_webView, because both touch loadingView and
        // would hit a null field otherwise.
        m_init_mProgressBar();
        m_init_imageView(savedInstanceState);

        m_init_webView(loadingView);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the page URL under the same key the intent uses for it.
        outState.putString(EXTRA_WEB_URL, mUrl);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Because the cache is cleared on each stop, reopening the same photo downloads it again.
        mOriginalSizeCateController.clearCache();
        mOriginalSizeCateController.cancelAllDownload();
    }

    private void m_init_imageView(Bundle savedInstanceState) {
        imageView = (ImageView) findViewById(R.id.imageView);

        final Uri thumbnail = getIntent().getParcelableExtra(EXTRA_URI_THUMBNAIL);
        final Uri mainPhoto = getIntent().getParcelableExtra(EXTRA_URI);

        Bitmap mBitmapPhoto = null;

        // The remote path needs both URIs: the thumbnail fills the view while the full photo
        // downloads. With either one missing, the local sources below are tried instead.
        if (thumbnail != null && mainPhoto != null) // open image from remote device
        {
            // open storage from internet
            loadingView.setVisibility(View.VISIBLE);
            mOriginalSizeCateController.get(mainPhoto.toString(), new UltraBitmapDiskCacheDownloaderController.UltraBitmapDiskCacheURLControllerListener() {
                @Override
                public void onDownloading(float percent) {

                }

                @Override
                public void onFinish(String url, Bitmap cachedBitmap, boolean isDownloaded) {
                    // Replaces the thumbnail with the full-size bitmap, whether it came from disk
                    // cache or a fresh download.
                    imageView.setImageBitmap(cachedBitmap);

                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception exception) {
                    loadingView.setVisibility(View.GONE);

                }

                @Override
                public void onStartingDownload(String url) {
                    // The thumbnail is read from the app-wide cache, so it shows only if an
                    // earlier screen already cached it under the same URI string.
                    imageView.setImageBitmap(mCacheControllerCompat.get(thumbnail.toString()));


                }
            });


        } else {
            // The in-memory bitmap extra is read only on a fresh launch; after a recreate, the
            // byte array or resource id is tried instead.
            if (savedInstanceState == null) {
                // open storage from memory
                mBitmapPhoto = (Bitmap) getIntent().getParcelableExtra(EXTRA_BITMAP);
            }

            if (mBitmapPhoto == null) {
                // open storage from some memory
                mBitmapPhoto = BaseCacheController.convertArrayToBitmap(getIntent().getByteArrayExtra(EXTRA_BITMAP_ARRAY));
            }

            if (mBitmapPhoto == null) {
                // open resource id
                int idResource = getIntent().getIntExtra(EXTRA_RESOURCE_ID, -1);
                // -1 is the default when no resource id was passed, so it means "absent". A real
                // resource is shown, and the return skips the transition-name step below.
                if (idResource != -1) {
                    imageView.setImageResource(idResource);
                    loadingView.setVisibility(View.GONE);
                    return;
                }

            }

            if (mBitmapPhoto != null) {
                imageView.setImageBitmap(mBitmapPhoto);
                loadingView.setVisibility(View.GONE);
            } else {
                // No image source found: the image view is hidden. The loading view then stays
                // visible until the web view's page-finished callback hides it.
                imageView.setVisibility(View.GONE);
            }

            // enable assisted gesture.
            ViewCompat.setTransitionName(imageView, SHARED_ELEMENT_IMAGE_VIEW);
        }

    }

    private void m_init_mProgressBar() {
        loadingView = findViewById(R.id.loadingView);
    }

    /**
     * The loading view passed in is shared with the image path. Here it is hidden only when the
     * page finishes loading, so it stays up while a URL loads.
     */
    private void m_init_webView(final View progressBar) {
        webView = (WebView) findViewById(R.id.webView);
        mUrl = getIntent().getStringExtra(EXTRA_WEB_URL);
        // A null or empty URL hides the web view entirely, leaving the image path as the only
        // content.
        if (mUrl == null || mUrl.equals("")) {
            webView.setVisibility(View.GONE);
        } else {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }
            });
            webView.loadUrl(mUrl);
            webView.getSettings().setJavaScriptEnabled(true); // enable javascript
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true); // To Enable the built-in zoom controls:
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
        }
    }

    /**
     * Decodes the whole array from offset 0; a null array gives null instead of reaching the
     * decoder.
     */
    private Bitmap m_getBitmapFromByteArray(byte[] mBytes) {
        if (mBytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(mBytes, 0, mBytes.length);
    }


    /**
     * Builds an intent that carries only the web URL, so m_init_imageView finds no image extra and
     * the page is the content.
     */
    public static Intent getIntent(Context context, String url) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(EXTRA_WEB_URL, url);
        return intent;
    }

    // Start Activity from Bitmap //
    public static void startActivity(BaseActivity activity, Bitmap bitmap) {
        startActivity(activity, bitmap, null);
    }

    public static void startActivity(BaseActivity activity, String url) {
        activity.startActivity(getIntent(activity, url));
    }


    /**
     * The resource id goes under a private key, so this helper is the way to start the screen with
     * a drawable.
     */
    public static void startActivity(BaseActivity activity, int idResource) {

        Intent intent = new Intent(activity, PhotoViewActivity.class);
        intent.putExtra(EXTRA_RESOURCE_ID, idResource);
        activity.startActivity(intent);
    }

    /**
     * Both URIs are needed for the remote-download path in m_init_imageView. Passing null for
     * either one sends the screen down the local-source path.
     */
    public static void startActivity(BaseActivity activity, Uri thumbnail, Uri mainPhoto) {

        Intent intent = new Intent(activity, PhotoViewActivity.class);
        intent.putExtra(EXTRA_URI, mainPhoto);
        intent.putExtra(EXTRA_URI_THUMBNAIL, thumbnail);
        activity.startActivity(intent);
    }

    /**
     * starts the activity with assisted gesture.
     */
    @SuppressWarnings("ConstantConditions")
    public static void startActivity(BaseActivity activity, Bitmap bitmap, ImageView imgSharedElement) {
        Intent intent = new Intent(activity, PhotoViewActivity.class);
        // The bitmap travels as bytes under EXTRA_BITMAP_ARRAY and is turned back into a bitmap by
        // m_init_imageView.
        byte[] imageByteArray = BaseCacheController.convertBitmapToArray(bitmap);
        intent.putExtra(EXTRA_BITMAP_ARRAY, imageByteArray);

        // start with assisted gesture
        List<Pair<View, String>> imgList = new ArrayList<>();

        if (imgSharedElement != null) {
            imgList.add(new Pair<View, String>(imgSharedElement, SHARED_ELEMENT_IMAGE_VIEW));
        }

        // With no shared element, the array has zero pairs, and the scene-transition options are
        // built with no shared views.
        Pair<View, String>[] pairs = new Pair[imgList.size()];
        imgList.toArray(pairs);

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }


}
