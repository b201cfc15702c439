/*
 * Callbacks through which an upload reports percentage progress, its final status and body,
 * cancellation, errors, and a newly issued token.
 */
package com.talmetec.teleyare.messaging.upload.manager;

import java.io.File;

public interface UploadListener {

    public void onFinished(File file,int statusCode , String response);
    public void onUploadCanceled(File file);
    public void onUploadError(Exception e,int statusCode);
    public void onUploadProgress(int progress,String id);


    public void onTokenReceived(String Token);

}
