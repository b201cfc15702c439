/*
 * Callbacks a download task uses to report progress, known or unknown length, completion, errors
 * and cancellation.
 */
package com.talmetec.teleyare.messaging.downloand.manager;

import java.io.File;

public interface DownloadListener {

    public void onDownloadFinish(File downloadedFile, boolean isAlreadyDownloaded);

    public void onDownloadProgress(float progress);

    public void onDownloadNotAvailableProgress(long downloadedLength);

    public void onDownloadError(Exception e);

    public void onDownloadCanceled(String url);
}
