/*
 * Fetches one URL on a background thread, cache first, and reports through Listener. A body saved
 * earlier, in a file named by the URL's SHA-1, is delivered first, and the network is queried only
 * on a cache miss or after lastRequestCache(). A network body that parses as JSON replaces the
 * cache file. The Token and SERVER_TIME response headers update the stored token and
 * G.serverTimeInMilliSecond. Call setUrl and setListener before run().
 */
package com.talmetec.teleyare.core.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.classes.common.firebase.fcm.FCM;
import com.talmetec.teleyare.core.BaseClass;
import com.talmetec.teleyare.core.CustomException;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.Social;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpWebservice extends BaseClass {

    public String url;
    private Context context;
    private long cacheExpireTime = 60 * 8;
    /**
     * Resolved from url on first use and then reused, so a later setUrl does not move the cache
     * file.
     */
    private File mCachedFile;
    private Listener listener;
    private String cacheDir = "webservice/";
    private char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * When set, a cache hit is followed by a network refresh, so the listener can get onSuccess
     * twice: first from the cache, then from the network.
     */
    private boolean lastRequestCache = false;
    private String requestOwner = "";

    public OkHttpWebservice(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public OkHttpWebservice lastRequestCache() {
        lastRequestCache = true;
        return this;
    }

    /**
     * Callbacks run on the new thread, not the caller's. A cache hit without the refresh flag
     * gives only onSuccess(data, true, false). A miss while online gives onSuccess(data, false,
     * true). A miss while offline gives onFail with NETWORK_IS_DISCONNECT. A hit with the flag
     * while offline gives only the cached callback.
     */
    public void run() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                String data = null;
                boolean firstRequest = false;
                data = readFromCache();
                if (data != null) {
                    if (listener != null)
                        listener.onSuccess(data, true, false);
                    // Stops here unless a refresh was requested. data keeps the cached body, so
                    // the offline branch below does not report a failure.
                    if (!lastRequestCache) return;
                } else {
                    firstRequest = true;
                }
                if (isNetworkAvailable(context)) {
                    data = readFromNet();
                    // readFromNet returns null for a rejected status or an IOException. In the
                    // IOException case it has already called onFail, so the listener sees two
                    // failures.
                    if (data == null) {
                        if (listener != null)
                            listener.onFail(new CustomException("DATA_RESPONSE_IS_NULL   url = " + url));
                    } else {
                        if (listener != null) {
                            if(firstRequest)
                                listener.onSuccess(data, false, true);
                            else
                                listener.onSuccess(data, false, false);
                        }
                    }
                }else if (!isNetworkAvailable(context) && data == null) {
                    // Reached only when offline and nothing was cached.
                    if (listener != null)
                        listener.onFail(new CustomException("NETWORK_IS_DISCONNECT"));
                }
            }
        }).start();
    }

    /**
     * Checks network type 0, then type 1, and reports true if either is CONNECTED. Any exception,
     * such as from a null context, yields false.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getNetworkInfo(0);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(1);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    private String getFcmRegistrationId() {
        return new FCM(context).getRegistrationID();
    }

    private String getAgent() {
        // Produces "Android (<client title> <app version>) " followed by the system http.agent
        // property.
        return "Android (" + G.CLIENT_TITLE + " " + Social.getInstance(context).getAppVersion() + ") " + System.getProperty("http.agent");
    }

    public String getRequestOwner() {
        return requestOwner;
    }

    public void setRequestOwner(String requestOwner) {
        this.requestOwner = requestOwner;
    }

    private String getClientTitle() {
        return G.CLIENT_TITLE;
    }

    public void setToken(String token) {
        Social.getInstance(context).setToken(token);
    }

    /**
     * The header carries seconds, so "1700000000" becomes 1700000000000 ms. A non-numeric value
     * throws NumberFormatException, which passes out of readFromNet's IOException handler and ends
     * the worker thread without a callback.
     */
    public void setServerTime(String time) {
        G.serverTimeInMilliSecond = Long.parseLong(time) * 1000;
        ExpertWorkingTimeController.syncServerTime(G.serverTimeInMilliSecond, true);
    }


    /**
     * Blocking call that builds a new client with 60-second connect, write and read timeouts on
     * every call. It returns the body text, or null.
     */
    private String readFromNet() {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        final Request request = new Request.Builder()
                .removeHeader("Authorization")
                .header("Authorization", "Bearer " + Social.getInstance(context).getToken())
                .header("client", getClientTitle())
                .header("registrationId", getFcmRegistrationId())
                .header("clientVersion", ""+Social.getInstance(context).getAppVersion())
                .header("User-Agent", getAgent())
                .header("requestOwner", getRequestOwner())
                .url(url)
                .build();

        log.info(url);

        String data = null;
        try {
            Response response = client.newCall(request).execute();
            // With no listener, any status is accepted and its body returned. With a listener,
            // only 200 passes; any other status closes the body and returns null.
            if (response.code() == 200 || listener == null) {
                if (response.headers().get("Token") != null)
                    setToken(response.headers().get("Token"));
                if (response.headers().get("SERVER_TIME") != null) {
                    setServerTime(response.headers().get("SERVER_TIME"));
                }
                // Only the body of this rebuilt response is read, so the header edits here do not
                // reach the caller.
                Response newResponse = response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .removeHeader("Authorization")
                        .header("Authorization", getToken())
                        .build();

                data = newResponse.body().string();
                JsonParser parser = new JsonParser();
                try {
                    Gson gson = new GsonBuilder().setLenient().create();
                    // Validates the body as JSON before caching it. On failure the listener gets
                    // onFail and nothing is cached, but data is still returned, so run() then also
                    // delivers it through onSuccess.
                    parser.parse(data);

                    saveToCache(data);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFail(e);
                    e.printStackTrace();
                }
            } else {
                response.body().close();
            }
        } catch (IOException e) {
            if (listener != null)
                listener.onFail(e);
            e.printStackTrace();
        }

        return data;

    }

    public String getToken() {
        return "Bearer " + Social.getInstance(context).getToken();
    }

    public OkHttpWebservice setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Replaces the whole cache file with a record holding the body and the current time in
     * milliseconds. Null data leaves the existing file untouched.
     */
    public void saveToCache(String data) {
        if (data == null) return;
        ObjectOutputStream output = null;
        if (getCachedFile() != null) getCachedFile().delete();
        try {
            output = new ObjectOutputStream(new FileOutputStream(getCachedFile()));
            CacheModel cacheModel = new CacheModel(System.currentTimeMillis(), data);
            output.writeObject(cacheModel);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the stored body, or null when there is no file or when opening, reading or casting
     * the record fails.
     */
    private String readFromCache() {
        ObjectInputStream input = null;
        String data = null;
        if (getCachedFile() != null) {
            if (getCachedFile().exists()) {
                try {

                    input = new ObjectInputStream(new FileInputStream(getCachedFile()));
                    CacheModel cacheModel = (CacheModel) input.readObject();

                    long cachedTime = cacheModel.when;
                    long now = System.currentTimeMillis();
                    // Cache is valid?
                    if (now - cachedTime > cacheExpireTime) {

                    }
                    data = cacheModel.data;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * Creates the webservice/ folder on demand. Without a context nothing is memoized, so each
     * call reports CONTEXT_IS_NULL again.
     */
    private File getCachedFile() {
        if (mCachedFile == null) {
            if (context == null) {
                if (listener != null)
                    listener.onFail(new CustomException("CONTEXT_IS_NULL"));
                return null;
            }
            File file = new File(context.getCacheDir() + "/" + cacheDir);
            if (!file.exists()) file.mkdirs();
            mCachedFile = new File(context.getCacheDir() + "/" + cacheDir + createCacheFileName());
        }
        return mCachedFile;
    }

    /**
     * Yields 40 hex characters plus ".dat". If hashing fails, as with a null url, the name becomes
     * "null.dat".
     */
    private String createCacheFileName() {
        String sha1 = sha1(url);
        return sha1 + ".dat";
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first. For example, byte -81 gives
     * v = 175, so the output is 'A' then 'F'.
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking undoes sign extension; without it, -81 would produce a negative index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Hashes the UTF-8 bytes into a 20-byte digest, returned as 40 hex characters. Any exception
     * yields null.
     */
    private String sha1(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            hash = bytesToHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * fromCache marks a body read from the cache file. firstRequest is true only for a network
     * result that followed a cache miss.
     */
    public interface Listener {
        void onSuccess(String data, boolean fromCache, boolean firstRequest);

        void onFail(Exception e);
    }

    /**
     * Record written to the cache file, hiding the package's public CacheModel inside this class.
     * Its fields define the file format, so changing them makes existing files fail to read, which
     * readFromCache treats as a miss.
     */
    private static class CacheModel implements Serializable {
        public long when;
        public String data;

        public CacheModel(long when, String data) {
            this.when = when;
            this.data = data;
        }
    }
}
