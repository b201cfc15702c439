/*
 * Shows an image full screen, first a thumbnail and then the original, with a download progress
 * control over it. The static startActivity overloads pack intent extras, and initExtra reads them
 * back in onCreate. The action and type extras then decide whether the thumbnail is decoded from a
 * local file or loaded by URL through ImageDownloader. A cached original is shown at once;
 * otherwise the original loads only when the DownloadProgressView's listener receives true, and
 * false closes the screen. During the download, byte counts become a percentage of the caller's
 * fileSize, or of the loader's total when no size was given.
 */
package com.talmetec.teleyare.core.common.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aloj.progress.DownloadProgressView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.helper.ImageDownloader;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PhotoViewerActivity extends BaseActivity {

    /**
     * Intent extra keys written by the startActivity overloads and read by initExtra; they are
     * public non-final statics, so reassigning one changes both the sending and the reading side.
     */
    public static String EXTRA_THUMBNAIL_URL = "THUMBNAIL_URL";
    public static String EXTRA_THUMBNAIL_BITMAP = "THUMBNAIL_BITMAP";
    public static String EXTRA_ORIGINAL_URL = "ORIGINAL_URL";
    public static String EXTRA_ACTION_SHOW = "ACTION_SHOW";
    public static String EXTRA_FILE_SIZE = "EXTRA_FILE_SIZE";
    public static String EXTRA_TYPE = "EXTRA_TYPE";

    /**
     * Values for EXTRA_ACTION_SHOW; when no action is sent, as in the first startActivity
     * overload, neither branch in onCreate loads a thumbnail.
     */
    public static String ACTION_SHOW_FROM_BITMAP_THUMBNAIL_AND_ORIGINAL_URL = "BITMAP_THUMBNAIL_AND_ORIGINAL_URL";
    public static String ACTION_SHOW_FROM_THUMBNAIL_URL_AND_ORIGINAL_URL = "THUMBNAIL_URL_AND_ORIGINAL_URL";

    /**
     * Values for EXTRA_TYPE; only the thumbnail-URL action reads it, and TYPE_FILE_PATH makes
     * thumbnailUrl a local file path.
     */
    public static String TYPE_FILE_PATH = "FILE_PATH";
    public static String TYPE_IMAGE_URL = "TYPE_IMAGE_URL";

    private View loadingView;
    private DownloadProgressView imgLoading;
    private View loadingBox;
    private String thumbnailUrl;
    private Bitmap thumbnailBitmap;
    private String originalUrl;
    private String actionShow;
    /**
     * initExtra replaces this default only when the extra is present, so type is never null when
     * onCreate calls equals on it.
     */
    private String type = TYPE_IMAGE_URL;
    /**
     * Total size in bytes from the caller. Download percentage is measured against this value when
     * it is set, otherwise against the loader's total.
     */
    private int fileSize;


    private ImageView imageView;
    private TextView percentage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        initActionBar();
        // Must run before the branching below, because actionShow, type, thumbnailUrl, originalUrl
        // and fileSize all come from the intent.
        initExtra();
        loadingView = findViewById(R.id.loadingView);
        imageView = (ImageView) findViewById(R.id.imageView);
        imgLoading = (DownloadProgressView) findViewById(R.id.imgLoading);
        percentage = (TextView) findViewById(R.id.percentage);
        loadingBox = findViewById(R.id.loadingBox);


        if (ACTION_SHOW_FROM_BITMAP_THUMBNAIL_AND_ORIGINAL_URL.equals(actionShow)) {
        } else if (ACTION_SHOW_FROM_THUMBNAIL_URL_AND_ORIGINAL_URL.equals(actionShow)) {
            // A local file is decoded synchronously on the main thread and the loading box is
            // hidden; if the file is missing, the box stays visible and no image is set.
            if (type.equals(TYPE_FILE_PATH)) {
                File imgFile = new File(thumbnailUrl);
                if (imgFile.exists()) {
                    loadingBox.setVisibility(View.GONE);
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    imageView.setImageBitmap(myBitmap);
                }
            } else {
                ImageDownloader.with(getApplicationContext()).url(thumbnailUrl).into(imageView).start();
            }

        }
        // Shows the total size before any download starts; with no EXTRA_FILE_SIZE, fileSize is 0
        // and that value is formatted.
        percentage.setText(Helper.humanReadableByteCount(fileSize, false));

        // A cached original replaces the thumbnail immediately and hides the progress controls,
        // but the progress listener below is still attached.
        if (ImageDownloader.existInCache(originalUrl)) {
            imgLoading.setVisibility(View.GONE);
            percentage.setVisibility(View.GONE);
            ImageDownloader.with(getApplicationContext()).url(originalUrl).into(imageView).start();
        }
        imgLoading.setProgressListener(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean enable) {
                if (enable) {
                    ImageDownloader.with(getApplicationContext())
                            .url(originalUrl)
                            .setProgressHandler(new ImageDownloader.ProgressHandler() {
                                @Override
                                public void onProgress(String imageUri, View view, int current, int total) {
                                    // The caller's size wins over the loader's total; if both are
                                    // zero or negative, the update is skipped so nothing is
                                    // divided by zero.
                                    int size = fileSize > 0 ? fileSize : total;
                                    if (size <= 0) {
                                        return;
                                    }
                                    // Example: current 512000 of size 1024000 gives 50.0, so the
                                    // view gets 0.5 and the label shows the size followed by
                                    // "(%50)". The cast to int limits progress to whole
                                    // percentages.
                                    float progress = (((float) current) * 100) / ((float) size);
                                    imgLoading.setProgress(((float)(int)progress)/100);
                                    percentage.setText(Helper.humanReadableByteCount(size, false) + "(%" + (int) progress + ")");
                                    // Above 99 percent the controls are hidden without waiting for
                                    // onLoadingComplete.
                                    if (progress > 99) {
                                        imgLoading.setVisibility(View.GONE);
                                        percentage.setVisibility(View.GONE);
                                    }
                                }
                            })
                            .setImageLoadingListener(new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    imgLoading.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    // Failure and cancel reset the view's downloading state rather
                                    // than hiding it, so the control stays on screen.
                                    imgLoading.setDownloading(false);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    imgLoading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    imgLoading.setDownloading(false);
                                }
                            })
                            .into(imageView)
                            .noPlaceHolder()
                            .start();
                } else {
                    finish();
                }
                return null;
            }
        });

    }

    /**
     * Without extras every field keeps its initial value: the strings stay null, fileSize stays 0
     * and type stays TYPE_IMAGE_URL.
     */
    private void initExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            thumbnailUrl = bundle.getString(EXTRA_THUMBNAIL_URL);
            originalUrl = bundle.getString(EXTRA_ORIGINAL_URL);
            // getInt returns 0 when the key is absent, which onProgress treats as no size and
            // replaces with the loader's total.
            fileSize = bundle.getInt(EXTRA_FILE_SIZE);
            actionShow = bundle.getString(EXTRA_ACTION_SHOW);
            if (bundle.getString(EXTRA_TYPE) != null)
                type = bundle.getString(EXTRA_TYPE);
        }
    }

    /**
     * Toggles only loadingView, which onCreate neither shows nor hides.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Sends no action and no size, so no thumbnail is loaded and fileSize reads as 0.
     */
    public static void startActivity(Activity activity, String thumbnailUrl, String originalUrl) {
        Intent intent = new Intent(activity, PhotoViewerActivity.class);
        intent.putExtra(EXTRA_THUMBNAIL_URL, thumbnailUrl);
        intent.putExtra(EXTRA_ORIGINAL_URL, originalUrl);
        activity.startActivity(intent);
    }

    /**
     * Without a type extra, the thumbnail is treated as a URL.
     */
    public static void startActivity(Activity activity, String thumbnailUrl, String originalUrl, int fileSize) {
        Intent intent = new Intent(activity, PhotoViewerActivity.class);
        intent.putExtra(EXTRA_THUMBNAIL_URL, thumbnailUrl);
        intent.putExtra(EXTRA_ACTION_SHOW, ACTION_SHOW_FROM_THUMBNAIL_URL_AND_ORIGINAL_URL);
        intent.putExtra(EXTRA_ORIGINAL_URL, originalUrl);
        intent.putExtra(EXTRA_FILE_SIZE, fileSize);
        activity.startActivity(intent);
    }

    /**
     * type chooses whether thumbnailUrl is read as a local path (TYPE_FILE_PATH) or as a URL.
     */
    public static void startActivity(Activity activity, String type, String thumbnailUrl, String originalUrl, int fileSize) {
        Intent intent = new Intent(activity, PhotoViewerActivity.class);
        intent.putExtra(EXTRA_THUMBNAIL_URL, thumbnailUrl);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ACTION_SHOW, ACTION_SHOW_FROM_THUMBNAIL_URL_AND_ORIGINAL_URL);
        intent.putExtra(EXTRA_ORIGINAL_URL, originalUrl);
        intent.putExtra(EXTRA_FILE_SIZE, fileSize);
        activity.startActivity(intent);
    }

    /**
     * Parcels the bitmap itself into the intent, together with the original URL and its size.
     */
    public static void startActivity(Activity activity, Bitmap thumbnailBitmap, String originalUrl, int fileSize) {
        Intent intent = new Intent(activity, PhotoViewerActivity.class);
        intent.putExtra(EXTRA_ACTION_SHOW, ACTION_SHOW_FROM_BITMAP_THUMBNAIL_AND_ORIGINAL_URL);
        intent.putExtra(EXTRA_THUMBNAIL_BITMAP, thumbnailBitmap);
        intent.putExtra(EXTRA_ORIGINAL_URL, originalUrl);
        intent.putExtra(EXTRA_FILE_SIZE, fileSize);
        activity.startActivity(intent);
    }
}
