/*
 * Runs one DownloadFileAsyncTask at a time and passes its events to a single listener set with
 * setOnDownloadListener. The last progress value is kept for getProgress. On finish or error the
 * task reference and progress are reset, so a new download can start.
 */
package com.x.download;

import android.os.Environment;

import java.io.File;

public class DownloadController {

    private DownloadFileAsyncTask mDownloadAsync;
    private DownloadListener mListener;
    private float mProgress;


    public void startDownload(String url) {
        startDownload(url, null);
    }

    public void startDownload(String url, File localDownloadDirectory) {

        // A non-null mDownloadAsync marks an active download, so further requests are ignored
        // until finish, error or stopDownloading clears it.
        if (url == null || url.equals("") || mDownloadAsync != null) return;

        // A null or non-directory path falls back to the public Downloads directory.
        if (localDownloadDirectory == null || !localDownloadDirectory.isDirectory()) {
            localDownloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }

        if (!localDownloadDirectory.exists()) {
            localDownloadDirectory.mkdirs();
        }

        mDownloadAsync = new DownloadFileAsyncTask(url, localDownloadDirectory);

        mDownloadAsync.setOnDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadProgress(float value) {

                // Progress is stored even without a listener, so getProgress stays current.
                mProgress = value;

                if (mDownloadAsync != null && mListener != null) {
                    mListener.onDownloadProgress(value);
                }
            }

            @Override
            public void onDownloadNotAvailableProgress(long downloadedLength) {

                if (mDownloadAsync != null && mListener != null) {
                    mListener.onDownloadNotAvailableProgress(downloadedLength);
                }
            }

            @Override
            public void onDownloadFinish(File downloadedFile, boolean isAlreadyDownloaded) {

                if (mDownloadAsync != null && mListener != null) {
                    mListener.onDownloadFinish(downloadedFile, isAlreadyDownloaded);

                    mDownloadAsync.cancel(true);
                }

                // Cleared whether or not a listener is set, so isDownloading turns false and
                // startDownload accepts a new URL.
                mDownloadAsync = null;
                mProgress = 0f;
            }

            @Override
            public void onDownloadError(Exception ex) {

                if (mDownloadAsync != null && mListener != null) {
                    mListener.onDownloadError(ex);

                    mDownloadAsync.cancel(true);
                }

                mDownloadAsync = null;

                mProgress = 0f;
            }

            @Override
            public void onDownloadCanceled(String url) {

            }
        });

        mDownloadAsync.execute();
    }

    /**
     * False both when no task exists and when the current task has been cancelled.
     */
    public boolean isDownloading() {
        return mDownloadAsync != null && !mDownloadAsync.isCancelled();
    }

    /**
     * Can be set before or after starting, because callbacks read mListener when each event
     * arrives.
     */
    public void setOnDownloadListener(DownloadListener listener) {

        mListener = listener;
    }

    /**
     * mProgress is not reset here, so getProgress keeps returning the last value after a stop.
     */
    public void stopDownloading() {

        if (mDownloadAsync != null) {
            mDownloadAsync.cancel(true);
            mDownloadAsync = null;
        }
    }

    public float getProgress() {
        return mProgress;
    }
}
