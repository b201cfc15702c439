/*
 * Fetches an image URL on a background thread, decodes it into a Bitmap and reports finish, error
 * or cancel to a listener on the main thread. The URL comes from the constructor, and the
 * arguments passed to execute are ignored. An IOException is kept in mException during the
 * background work and turned into onDownloadError in onPostExecute. A cancelled task reports
 * onDownloadCancel, either from onCancelled or from the isCancelled check.
 */
package com.talmetec.teleyare.messaging.downloand.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadBitmapAsyncTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "DownloadBitmapAsyncTask";
    private final String mUrl;
    private final OnDownloadImagesTaskListener mListener;

    private Exception mException;

    public DownloadBitmapAsyncTask(String aUrl, @NonNull OnDownloadImagesTaskListener aListener) {
        super();
        this.mListener = aListener;
        this.mUrl = aUrl;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Log.i(TAG, "start download bitmap (async task) : " + mUrl);
        return download_Image(mUrl);
    }

    protected void onPostExecute(Bitmap aImageData) {
        Log.d(TAG, "onPostExecute " + mUrl);
        if (isCancelled()) {
            Log.w(TAG, "cancel download bitmap (async task) : " + mUrl);
            mListener.onDownloadCancel(mUrl);
        } else {
            // A null bitmap with no stored exception, such as from a stream that cannot be
            // decoded, triggers neither callback.
            if (aImageData != null) {
                Log.d(TAG, "finish download bitmap (async task) : " + mUrl);
                mListener.onDownloadFinished(mUrl, aImageData);
            }
            // Report download error
            if (mException != null) {
                Log.e(TAG, "***** error download bitmap (async task) : " + mUrl);
                mListener.onDownloadError(mUrl, mException);
            }
        }
    }

    @Override
    protected void onCancelled(Bitmap aImageData) {
        Log.w(TAG, "cancel download bitmap (async task) : " + mUrl);
        mListener.onDownloadCancel(mUrl);
    }

    // Downloads and decodes the image at the given url
    private Bitmap download_Image(String url) {
        // Initialize
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            // Checking here skips the network connect for a task cancelled before this point; the
            // null returned then leads to the cancel path.
            if (isCancelled()) {
                Log.e(TAG, "cancel download bitmap (async task **** download_Image) : " + mUrl);
                return null;
            }
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "Error getting the image startDegree server : " + e.getMessage());
            if (mListener != null) {
                // Kept in a field because the background thread cannot call the listener;
                // onPostExecute reads it on the main thread.
                mException = e;
                return null;
            }
        }
        return bm;
    }

    public interface OnDownloadImagesTaskListener {
        void onDownloadFinished(String url, Bitmap imageData);

        void onDownloadError(String url, Exception exception);

        void onDownloadCancel(String url);
    }
}
