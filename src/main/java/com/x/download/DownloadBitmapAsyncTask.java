/*
 * Downloads one URL and decodes it into a Bitmap on a background thread, then reports on the main
 * thread to the listener given at construction. A decoded bitmap is reported as finished and a
 * caught IOException as an error, while cancellation goes to onDownloadCancel. The URL comes from
 * the constructor, and execute parameters are ignored.
 */
package com.x.download;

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

    private final OnDownloadImagesTaskListener mListener;
    private final String mUrl;

    private Exception mException;

    public DownloadBitmapAsyncTask(String url, @NonNull OnDownloadImagesTaskListener listener) {
        mListener = listener;
        mUrl = url;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Log.i(TAG, "start download bitmap (async task) : " + mUrl);

        // The params passed to execute are not used; mUrl set in the constructor is always what
        // gets downloaded.
        return download_Image(mUrl);
    }

    @Override
    protected void onPostExecute(Bitmap result) {

        Log.d(TAG, "onPostExecute " + mUrl);

        if (isCancelled()) {
            Log.w(TAG, "cancel download bitmap (async task) : " + mUrl);

            mListener.onDownloadCancel(mUrl);
        } else {
            // A null result with no stored exception, such as data that cannot be decoded or a
            // cancel seen early, leads to no listener call at all.
            if (result != null) {
                Log.d(TAG, "finish download bitmap (async task) : " + mUrl);

                mListener.onDownloadFinished(mUrl, result);
            }

            if (mException != null) {
                Log.e(TAG, "***** error download bitmap (async task) : " + mUrl);

                mListener.onDownloadError(mUrl, mException);
            }
        }
    }

    /**
     * AsyncTask calls this on the main thread after cancel, and then skips onPostExecute.
     */
    @Override
    protected void onCancelled() {
        Log.w(TAG, "cancel download bitmap (async task) : " + mUrl);

        mListener.onDownloadCancel(mUrl);
    }

    private Bitmap download_Image(String url) {
        Bitmap bm = null;

        try {
            URL aURL = new URL(url);

            URLConnection conn = aURL.openConnection();

            // Cancellation is checked once, after opening the connection and before connecting; a
            // cancel after this point does not stop the read.
            if (isCancelled()) {
                Log.e(TAG, "cancel download bitmap (async task **** download_Image) : " + mUrl);
                return null;
            }

            conn.connect();

            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            // BitmapFactory.decodeStream returns null when the bytes are not a decodable image.
            bm = BitmapFactory.decodeStream(bis);

            bis.close();
            is.close();


        } catch (IOException e) {
            Log.e(TAG, "Error getting the image startDegree server : " + e.getMessage());

            if (mListener != null) {
                // The exception is kept for onPostExecute, which then reports onDownloadError on
                // the main thread.
                mException = e;
                return null;
            }
        }

        return bm;
    }


    public interface OnDownloadImagesTaskListener {

        public void onDownloadError(String url, Exception e);

        public void onDownloadCancel(String url);

        public void onDownloadFinished(String url, Bitmap bitmap);
    }
}
