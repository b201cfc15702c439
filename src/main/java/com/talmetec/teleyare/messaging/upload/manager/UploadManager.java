/*
 * Posts one file as a multipart request from an AsyncTask worker thread and reports the outcome
 * through an UploadListener. uploadFile builds the body, adds a bearer token when one is set,
 * records the status code and any new token from the response, and returns either the body or an
 * error text. Progress goes from the entity's byte callback through publishProgress to
 * onProgressUpdate, and onPostExecute passes the returned text and status to onFinished. Set the
 * listener and token before execute, since the worker reads both.
 */
package com.talmetec.teleyare.messaging.upload.manager;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadManager extends AsyncTask<Void, Integer, String> {

    protected File sourceFile;
    /**
     * Stays 0 when execute throws, so onFinished then receives 0 as the status.
     */
    protected int responseCode = 0;
    protected  String serverUrl;

    /**
     * Byte length of the whole multipart body, set before sending and used as the denominator for
     * progress percentages.
     */
    long totalSize = 0;
    private String filePath = null;
    protected  UploadListener mListener;
    /**
     * Sent as the Authorization bearer value when non-null, and replaced when the server returns a
     * different Token header.
     */
    protected String token ;


    public UploadManager(String serverUrl,String filePath) {
        this.filePath = filePath;
        this.serverUrl = serverUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (mListener != null) {
            // Runs on the UI thread; the file path given to the constructor is passed as the id
            // argument.
            mListener.onUploadProgress(progress[0], filePath);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return uploadFile();
    }

    @SuppressWarnings("deprecation")
    protected String uploadFile() {
        String responseString;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(serverUrl);

        try {
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                    new AndroidMultiPartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {
                            // Converts bytes sent into a whole percentage, e.g. 512 of 2048 bytes
                            // gives 25.
                            publishProgress((int) ((num / (float) totalSize) * 100));
                        }
                    });

            sourceFile = new File(filePath);

            // Adding file data to http body
            entity.addPart("file", new FileBody(sourceFile));

            // Extra parameters passed to server
            entity.addPart("website",
                    new StringBody("www.site.example"));
            entity.addPart("email", new StringBody("user@mail.example"));

            totalSize = entity.getContentLength();
            httppost.setEntity(entity);

            if(getToken() != null){
                httppost.setHeader("Authorization", "Bearer " + getToken());
            }

            // Making server call
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity r_entity = response.getEntity();

            responseCode = response.getStatusLine().getStatusCode();

            // Only the first Token header is read, and the listener hears about it only when it
            // differs from the stored token. This callback and the error callbacks below run on
            // the worker thread, not the UI thread.
            Header[] tokens =  response.getHeaders("Token");
            if(tokens.length > 0 ){
                String token = tokens[0].getValue();

                if(getToken() == null || !getToken().equals(token)) {
                    setToken(token);
                    if (mListener != null) {
                        mListener.onTokenReceived(token);
                    }
                }
            }


            // Only status 200 reads the body; any other status returns a fixed message with the
            // code and reports an error with a null exception.
            if (responseCode == 200) {
                // Server response
                responseString = EntityUtils.toString(r_entity);
            } else {
                responseString = "Error occurred! Http Status Code: "
                        + responseCode;
                if (mListener != null) {
                    mListener.onUploadError(null,responseCode);
                }
            }

        } catch (ClientProtocolException e) {
            // Transport failures report status 0 and return the exception text; onFinished still
            // follows with that same text.
            responseString = e.toString();
            if (mListener != null) {
                mListener.onUploadError(e,0);
            }
        } catch (IOException e) {
            if (mListener != null) {
                mListener.onUploadError(e,0);
            }
            responseString = e.toString();
        } finally {
            // Runs whether or not the request succeeded, releasing the client's connections.
            httpclient.getConnectionManager().shutdown();
        }

        return responseString;

    }

    public void setOnUploadListener(UploadListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPostExecute(String result) {
        if (mListener != null) {
            mListener.onFinished(sourceFile,responseCode,result);
        }
        super.onPostExecute(result);
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel, so a cancelled upload never
     * reaches onFinished.
     */
    @Override
    protected void onCancelled(String result) {
        if (mListener != null) {
            mListener.onUploadCanceled(sourceFile);
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
