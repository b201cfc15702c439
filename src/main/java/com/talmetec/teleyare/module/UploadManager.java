/*
 * Uploads a profile image to a server as a multipart POST with a bearer token, and resolves a
 * content Uri to a file path through the media store. uploadProfileAvatar builds the request and
 * runs it on the calling thread. It reads the reply through streamToString, then hands either the
 * JSON field fileAddress or the exception to an optional Listener.
 */
package com.talmetec.teleyare.module;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {
    /**
     * Queries the given Uri for the media store DATA column and returns that column's value from
     * the first row.
     */
    public static String getPath(Activity activity, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Blocks the calling thread until the server replies or the request fails. When fileToUpload
     * is null no request is made and the listener is never called. When the reply parses but has
     * no fileAddress key, neither callback fires.
     */
    public static void uploadProfileAvatar(final File fileToUpload, final String serverUrl, final String token , final Listener listener) {
        Log.i("LOG", "Start upload avatar picture");
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(serverUrl);
        MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        if (fileToUpload != null) {
            Log.d("EDIT USER PROFILE", "UPLOAD: file length = " + fileToUpload.length());
            Log.d("EDIT USER PROFILE", "UPLOAD: file exist = " + fileToUpload.exists());
            // The form field is named profileImage, and the part is sent with the content type
            // application/octet.
            mpEntity.addPart("profileImage", new FileBody(fileToUpload, "application/octet"));
            try {

                httppost.setEntity(mpEntity);
                httppost.setHeader("Authorization", "Bearer " + token);
                HttpResponse httpResponse = httpclient.execute(httppost);
                String data = streamToString(httpResponse.getEntity().getContent());
                // A reply body that is not a JSON object reaches onFail as a JSONException; the
                // raw reply is still logged below.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("fileAddress") && listener != null)
                        listener.onUploadFinished(jsonObject.getString("fileAddress"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener!=null)
                        listener.onFail(e);
                }


                Log.i("LOG", "Upload Response = " + data);
            } catch (IOException e) {
                if (listener!=null)
                    listener.onFail(e);
                e.printStackTrace();
            } finally {
                // Runs on success and on both failure paths, releasing the connections of the
                // client created for this call.
                httpclient.getConnectionManager().shutdown();
            }
        }
        Log.i("LOG", "End upload avatar picture");
    }
    public static void uploadProfileAvatar(final File fileToUpload, final String serverUrl, final String token) {
          uploadProfileAvatar(fileToUpload,serverUrl,token,null);
    }

    /**
     * Reads the stream line by line into one string and ends every line with \n, so a body
     * "a\r\nb" becomes "a\nb\n". On a read error it returns what was read so far, and it closes
     * the stream in every case.
     */
    public static String streamToString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuffer = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line + "\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuffer.toString();
    }


    /**
     * Receives either the fileAddress string from the upload reply or the IOException or
     * JSONException that ended the upload.
     */
    public interface Listener {
        void onUploadFinished(String filePath);
        void onFail(Exception e);
    }
}
