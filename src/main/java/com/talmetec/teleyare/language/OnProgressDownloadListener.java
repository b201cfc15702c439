package com.talmetec.teleyare.language;

/**
 * Receives language download progress as a maximum, an amount done and a percentage.
 */
public interface OnProgressDownloadListener {
    /**
     * Reports the current download progress.
     * */
    void onProgressDownload(int currentProgressDownloadMax, int currentDownloadedProgress, int percentage);
}
