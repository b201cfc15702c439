/*
 * Polls the server for the state of a smart call identified by a reference string, sent in the URL
 * path of a POST. The reply's data carries a status word plus details of the expert involved. For
 * each reply that passes the checks below, the listener first gets a generic onSuccess with
 * status, expert id and number, then the callback matching the status. The reference and listener
 * are stored in fields by the two-argument sendRequest before the asynchronous request runs.
 */
package com.talmetec.teleyare.smart.search;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class GetSmartCallStatus extends Webservice {

    /**
     * Status words compared with the "status" value of a reply; each one selects a single listener
     * callback in onResponse.
     */
    public static String STATUS_TRYING = "trying";
    public static String STATUS_SKIP = "skip";
    public static String STATUS_SUCCESS = "success";

    public static String STATUS_FINISHED = "finished";
    public static String STATUS_IN_PROGRESS = "in-progress";
    public static String STATUS_DESTINATION_RINGING = "destination-ringing";

    private CallStatusListener listener;


    /**
     * The "data" part of a status reply; only some statuses use the bio, image, name or reason
     * fields.
     */
    public class Model {
        private String status;
        private String expertUUID;
        private String expertNum;
        private String shortBio;
        private String profileImage;
        private String expertName;
        private String reason;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getExpertUUID() {
            return expertUUID;
        }

        public void setExpertUUID(String expertUUID) {
            this.expertUUID = expertUUID;
        }

        public String getExpertNum() {
            return expertNum;
        }

        public void setExpertNum(String expertNum) {
            this.expertNum = expertNum;
        }

        public String getShortBio() {
            return shortBio;
        }

        public void setShortBio(String shortBio) {
            this.shortBio = shortBio;
        }

        public String getProfileImage() {
            return profileImage;
        }

        public void setProfileImage(String profileImage) {
            this.profileImage = profileImage;
        }

        public String getExpertName() {
            return expertName;
        }

        public void setExpertName(String expertName) {
            this.expertName = expertName;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }

    public class SmartCallStatusResponse extends com.talmetec.teleyare.core.api.Response {
        private Model data;

        public Model getData() {
            return data;
        }

        public void setData(Model data) {
            this.data = data;
        }
    }


    /**
     * Two onSuccess overloads exist: the three-argument one fires for every parsed reply, the
     * two-argument one only for the "success" status.
     */
    public interface CallStatusListener {
        void onSuccess(String status, String expertUuid, String expertNumber);

        void onError(String error);

        void onFail(Throwable t);

        void onTrying(String expertUUID, String expertNumber);

        void onSkip(String expertUUID, String expertNumber);

        void onSuccess(String expertUUID, String expertNumber);

        void onFinished(String expertUUID, String expertNumber, String reason);

        void onInProgress(String expertUUID, String expertNumber, String avatar, String fullName, String shortBio);

        void onDestinationRinging(String expertUUID, String expertNumber, String avatar, String fullName, String shortBio);
    }

    public GetSmartCallStatus(Context context) {
        super(context);
        setLogPrefix(getClass().getName());
    }


    private String refrence;

    @Override
    public void sendRequest() {

        setBaseUrl(G.BASE_URL_MOBILE_API_v0);
        Api apiService = getClient().create(Api.class);

        Call<SmartCallStatusResponse> mCall = apiService.getSmartCallStatus(getRefrence());

        mCall.enqueue(new Callback<SmartCallStatusResponse>() {
            @Override
            public void onResponse(Call<SmartCallStatusResponse> call, Response<SmartCallStatusResponse> response) {
                // A non-200 reply, a result other than SUCCESS or ERROR, or a missing data object
                // ends without any listener call.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {

                        if (response.body().getData() != null) {

                            String expertUuid = response.body().getData().getExpertUUID();
                            String status = response.body().getData().getStatus();
                            String expertNum = response.body().getData().getExpertNum();
                            String shortBio = response.body().getData().getShortBio();
                            String fullName = response.body().getData().getExpertName();
                            String expertAvatar = response.body().getData().getProfileImage();
                            String reason = response.body().getData().getReason();
                            info(" expertUuid->" + expertUuid + " status->" + status + " expertNum->" + expertNum);

                            if (listener != null) {
                                // Fires before the status-specific callback, so a listener
                                // implementing both hears about a "trying" reply twice: here and
                                // in onTrying. A status not in the known list reaches only this
                                // call.
                                listener.onSuccess(status, expertUuid, expertNum);

                                if (status.equals(GetSmartCallStatus.STATUS_TRYING)) {
                                    listener.onTrying(expertUuid, expertNum);
                                } else if (status.equals(GetSmartCallStatus.STATUS_SKIP)) {
                                    listener.onSkip(expertUuid, expertNum);
                                } else if (status.equals(GetSmartCallStatus.STATUS_SUCCESS)) {
                                    listener.onSuccess(expertUuid, expertNum);
                                } else if (status.equals(GetSmartCallStatus.STATUS_FINISHED)) {
                                    // Only a finished call carries the reason to the listener.
                                    listener.onFinished(expertUuid, expertNum, reason);
                                } else if (status.equals(GetSmartCallStatus.STATUS_IN_PROGRESS)) {
                                    // In-progress and ringing states also pass the expert's image,
                                    // name and short bio for display.
                                    listener.onInProgress(expertUuid, expertNum, expertAvatar, fullName, shortBio);
                                } else if (status.equals(GetSmartCallStatus.STATUS_DESTINATION_RINGING)) {
                                    listener.onDestinationRinging(expertUuid, expertNum, expertAvatar, fullName, shortBio);
                                }

                            }

                        }

                    } else if (response.body().getResult().equals(ERROR)) {
                        // The error is logged through the base class before the listener hears
                        // about it.
                        error(response.body().getError());
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<SmartCallStatusResponse> call, Throwable t) {
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);
            }
        });

    }


    /**
     * Stores the reference and listener first, because the no-argument sendRequest reads both from
     * fields.
     */
    public void sendRequest(String refrence, CallStatusListener listener) {
        setRefrence(refrence);
        this.listener = listener;
        sendRequest();
    }


    public String getRefrence() {
        return refrence;
    }

    public void setRefrence(String refrence) {
        this.refrence = refrence;
    }

    public interface Api {

        @POST("getSmartCallStatus/{refrence}")
        Call<SmartCallStatusResponse> getSmartCallStatus(@Path("refrence") String refrence);

    }
}
