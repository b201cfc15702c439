/*
 * Runs at most one file download at a time, passes its events to a single DownloadListener and
 * tracks the last progress fraction. startDownload is ignored while a task is held. Finish and
 * error callbacks forward to the listener, then drop the task and reset progress so a new download
 * can start. stopDownloading cancels and forgets the task at once, and the inner listener ignores
 * cancel events.
 */
package com.talmetec.teleyare.messaging.downloand.manager;

import android.os.Environment;

import java.io.File;

/**
 * This class is a comfortable way for downloading files in Android.
 */
public class DownloadController {

    private DownloadFileAsyncTask mDownloadAsync;
    private DownloadListener mListener;
    private float mProgress;

    public DownloadController() {
        super();
    }

    /**
     * Start downloading on <url> parameter, directory of  download is Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
     */
    public void startDownload(String aUrl) {
        // A null directory makes the two-argument form fall back to the public downloads
        // directory.
        startDownload(aUrl, null);
    }

    /**
     * Start downloading on <url> into the given directory, unless a download is already running.
     */
    public void startDownload(String aUrl, File aDownloadDirectory) {
        //Data validation.
        if (aUrl == null || aUrl.equals("")) return;
        // A second call while a download is running is ignored, not queued.
        if (mDownloadAsync != null) return;

        // Fall back to the public downloads directory
        if (aDownloadDirectory == null || !aDownloadDirectory.isDirectory()) {
            aDownloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }

        if (!aDownloadDirectory.exists()) {
            aDownloadDirectory.mkdirs();
        }

        // Download asynchronous object creation
        mDownloadAsync = new DownloadFileAsyncTask(aUrl, aDownloadDirectory);
        mDownloadAsync.setOnDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadFinish(File aDownloadedFile, boolean isAlreadyDownloaded) {
                // The reset below runs even with no listener, so the controller becomes free again
                // either way.
                if (mDownloadAsync != null && mListener != null) {
                    mListener.onDownloadFinish(aDownloadedFile, isAlreadyDownloaded);
                    // Has been download done
                    mDownloadAsync.cancel(true);
                }
                mDownloadAsync = null;
                mProgress = 0;
            }

            @Override
            public void onDownloadProgress(float aProgress) {
                // Stored before the listener check, so getProgress works without a listener. It
                // holds the fraction sent by DownloadFileAsyncTask, e.g. 0.25 after a quarter of a
                // known length.
                mProgress = aProgress;
                if (mDownloadAsync != null && mListener != null) {
                    mListener.onDownloadProgress(aProgress);
                }
            }

            @Override
            public void onDownloadNotAvailableProgress(long downloadedLength) {
                if (mDownloadAsync != null && mListener != null) {
                    mListener.onDownloadNotAvailableProgress(downloadedLength);
                }
            }

            @Override
            public void onDownloadError(Exception e) {
                if (mDownloadAsync != null && mListener != null) {
                    mListener.onDownloadError(e);
                    // Downloading error
                    mDownloadAsync.cancel(true);
                }
                mDownloadAsync = null;
                mProgress = 0;
            }

            @Override
            public void onDownloadCanceled(String url) {
                // do nothing
            }
        });

        mDownloadAsync.execute();
    }

    public boolean isDownloading() {
        return mDownloadAsync != null && !mDownloadAsync.isCancelled();
    }

    public void setOnDownloadListener(DownloadListener aListener) {
        mListener = aListener;
    }

    public void stopDownloading() {
        // Nulling the field at once means later progress from the cancelled task finds no task and
        // is not forwarded.
        if (mDownloadAsync != null) {
            mDownloadAsync.cancel(true);
            mDownloadAsync = null;
        }
    }

    public float getProgress() {
        return mProgress;
    }
}
