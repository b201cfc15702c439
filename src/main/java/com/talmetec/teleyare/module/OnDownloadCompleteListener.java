package com.talmetec.teleyare.module;

/**
 * Interface used to allow the caller to be notified on the
 * download complete event.
 */
public interface OnDownloadCompleteListener {
    /**
     * Implementations receive ulr and filePath exactly as the notifying code passes them.
     */
    void onDownloadComplete(String ulr, String filePath);
}
