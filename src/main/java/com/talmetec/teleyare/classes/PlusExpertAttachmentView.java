/*
 * Sends a GET to the v3 mobile API that names an attachment by file id and external document id,
 * and reports the outcome to a Listener. The ids live in fields with accessors, and
 * sendRequest(long, long, Listener) sets them and the listener before calling sendRequest(). That
 * method reads the ids through the getters when it builds the call. Each branch of the callback
 * notifies the listener when it is set: onSuccess, onError, or onFail for a non-200 status or a
 * transport failure.
 */
package com.talmetec.teleyare.classes;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class PlusExpertAttachmentView extends Webservice {
    /**
     * Both ids default to 0 and can be set through the setters before calling sendRequest()
     * directly.
     */
    private long fileID;
    private long externalDocID;

    public PlusExpertAttachmentView(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * Null is allowed, and each callback branch checks it before notifying.
     */
    private Listener listener;

    public long getFileID() {
        return fileID;
    }

    public void setFileID(long fileID) {
        this.fileID = fileID;
    }

    public long getExternalDocID() {
        return externalDocID;
    }

    public void setExternalDocID(long externalDocID) {
        this.externalDocID = externalDocID;
    }

    @Override
    public void sendRequest() {

        setBaseUrl(G.BASE_URL_MOBILE_API_v3);
        Api apiService = getClient().create(Api.class);

        // A file id of 10 and a document id of 20 produce PlusExpertAttachmentView/10/20 under the
        // v3 base URL.
        Call<AttachResponse> mCall = apiService.plusExpertAttachmentView(getFileID(), getExternalDocID());

        mCall.enqueue(new Callback<AttachResponse>() {
            @Override
            public void onResponse(Call<AttachResponse> call, Response<AttachResponse> response) {
                if (response.code() == 200) {

                    // Any result other than SUCCESS goes to onError, and a non-200 status goes
                    // to onFail.
                    if (response.body().getResult().equals(SUCCESS)) {

                        if (listener != null)
                            listener.onSuccess();

                    } else {

                        if (listener != null)
                            listener.onError(response.body().getError());

                    }
                } else {
                    if (listener != null)
                        listener.onFail(new Exception("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<AttachResponse> call, Throwable t) {
                t.printStackTrace();

                if (listener != null)
                    listener.onFail(t);

            }
        });
    }

    public void sendRequest(long fileID, long externalDocID, Listener listener) {
        this.listener = listener;
        this.setFileID(fileID);
        this.setExternalDocID(externalDocID);
        sendRequest();
    }

    public interface Api {
        @GET("PlusExpertAttachmentView/{fileID}/{externalDocID}")
        Call<AttachResponse> plusExpertAttachmentView(@Path("fileID") long fileID, @Path("externalDocID") long externalDocID);
    }

    public interface Listener {
        void onSuccess();

        void onError(String message);

        void onFail(Throwable t);

    }

    /**
     * Adds no fields, so only the result and error values of the shared response type are read.
     */
    public class AttachResponse extends com.talmetec.teleyare.core.api.Response {
    }
}
