/*
 * Callbacks a download task uses to report progress as a fraction or, when the size is unknown, as
 * a byte count, plus completion, cancellation and failure.
 */
package com.x.download;

import java.io.File;

public interface DownloadListener {

    public void onDownloadNotAvailableProgress(long progressInByte);

    public void onDownloadProgress(float progress);

    public void onDownloadFinish(File downloadedFile, boolean isAlreadyDownloaded);

    public void onDownloadCanceled(String downloadUrl);

    public void onDownloadError(Exception error);
}
