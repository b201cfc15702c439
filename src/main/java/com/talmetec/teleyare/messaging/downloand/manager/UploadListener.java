package com.talmetec.teleyare.messaging.downloand.manager;

import java.io.File;

/**
 * Upload callbacks: fractional progress, and on finish the server file id and URL.
 */
public interface UploadListener {

    void onTokenReceive(String token);

    /// File progress changed
    void onUploadProgress(float progress);

    /// File uploaded File and file id
    void onUploadFinish(File uploadedFile, int serverFileID, String url);

    /// File upload canceled
    void onUploadCanceled(File downloadedFile);

    /// File upload error
    void onUploadError(Exception e);
}
