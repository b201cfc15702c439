/*
 * Builds and sends expert-related requests to the mobile API: profile lookups, a free-text user
 * search and calendar updates. The three profile lookups differ only in the keys they put into a
 * parameter map. m_makeRequestForExpertProfile serializes that map with Gson into a single "data"
 * parameter and sends it to getExpertsBySearchParam. Each request creates its own
 * ModuleWebservice, attaches an anonymous listener that parses the reply and forwards the outcome
 * to a caller-supplied listener interface, then starts it with request(). Working-time changes are
 * merged into one semicolon-joined string by the object overload and handed to the string
 * overload, which sends it as a path segment of a GET.
 */
package com.talmetec.teleyare.logic.webservice;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.models.ExpertWorkingTimeModel;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertProfileWebService extends BaseWebService {

    public ExpertProfileWebService(Context context) {
        super(context);
    }

    /**
     * Sends the category id and the expert uuid together. The uuid is concatenated with "", so a
     * null uuid is sent as the text "null" rather than as a missing key.
     */
    public void makeRequestForExpertProfile(int catId, String expertUUID, OnWebServiceExpertListener onWebServiceExpertListener) {

        HashMap<String, String> paramsMap = new HashMap<>();
        ArrayList<NameValuePair> params = new ArrayList<>();

        paramsMap.put("categoryID", "" + catId);
        paramsMap.put("expertUserUuid", "" + expertUUID);

        m_makeRequestForExpertProfile(paramsMap, onWebServiceExpertListener);
    }

    /**
     * Looks up an expert by uuid alone. The reply is handled exactly as for the other profile
     * lookups.
     */
    public void makeRequestForExpertProfileByUuid(String expertUUID, OnWebServiceExpertListener onWebServiceExpertListener) {

        HashMap<String, String> paramsMap = new HashMap<>();
        ArrayList<NameValuePair> params = new ArrayList<>();

        paramsMap.put("expertUserUuid", "" + expertUUID);

        m_makeRequestForExpertProfile(paramsMap, onWebServiceExpertListener);
    }


    /**
     * Looks up an expert by number, which is sent as text under the key "expertNum".
     */
    public void makeRequestForExpertProfile(String expertNumber, OnWebServiceExpertListener onWebServiceExpertListener) {

        HashMap<String, String> paramsMap = new HashMap<>();
        ArrayList<NameValuePair> params = new ArrayList<>();

        paramsMap.put("expertNum", "" + expertNumber);

        m_makeRequestForExpertProfile(paramsMap, onWebServiceExpertListener);

    }

    /**
     * Sends {"query": keys} as the JSON "data" parameter to the search endpoint and turns the JSON
     * array reply into User objects. The keys are handed back with the results so the caller can
     * match a reply to its query. The module uses the context passed in here rather than mContext.
     */
    public void makeRequestForTotalExpertSearch(final String keys, Context context, View aView, final @NonNull OnWebserviceTotalSearchResultListener usersListener) {
        final HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("query", keys);

        Gson gsonData = new Gson();
        final String jsonData = gsonData.toJson(paramsMap);
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("data", jsonData));

        ModuleWebservice module = new ModuleWebservice(context);
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                // A null reply ends the callback without calling usersListener at all.
                if (data != null) {
                    try {
                       final ArrayList<User> userList = new ArrayList<>();
                        // A reply that is not a JSON array is caught by the outer catch and
                        // reported through onFail.
                        JSONArray users = new JSONArray(data);
                        for (int i = 0; i < users.length(); i++) {
                            try {
                                JSONObject object = users.getJSONObject(i);
                                User user = User.fromJsonObject_v2(object);
                                userList.add(user);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFail(e);
                            }
                        }
                        usersListener.onReceiveResults(keys, userList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFail(e);
                    }
                }
            }

            @Override
            public void onFail(Exception exception) {
                exception.printStackTrace();
                usersListener.onFail(exception);
            }
        };

        module.setUrl(G.BASE_URL_MOBILE_API_v1 + "search");
        module.setParameters(params);
        module.setOnModuleWebserviceListener(listener);
        module.request();
    }

    /**
     * Merges one slot change into the expert's current working-time string and sends the whole
     * result. With no old slot the new one is added. With an old slot, that slot's text is swapped
     * for the new one.
     */
    public void makeRequestForChangeWorkingTimeOfExpert(final User expert,
                                                        final ExpertWorkingTimeModel oldExpertWorkingTimeModel
            , final ExpertWorkingTimeModel newExpertWorkingTimeModel, final OnChangeWorkingTimeListener onChangeWorkingTimeListener) {
        String allWorkingTimesOfExpert = expert.getWorkingTimes(true);

        // Adds only when no old slot is given and the new slot's text is not already present. A
        // duplicate leaves the string unchanged, but the string is still sent below.
        if (oldExpertWorkingTimeModel == null && !allWorkingTimesOfExpert.contains(newExpertWorkingTimeModel.toString())) {
            // An empty schedule gets the slot without a separator, so "" becomes "X", while "A;B"
            // becomes "A;B;X".
            if ("".equals(allWorkingTimesOfExpert)) {
                allWorkingTimesOfExpert += newExpertWorkingTimeModel.toString();
            } else {
                allWorkingTimesOfExpert += ";" + newExpertWorkingTimeModel.toString();
            }
        } else if (oldExpertWorkingTimeModel != null) {
            // Replaces every occurrence of the old slot's text with the new slot's text.
            // replaceAll reads its first argument as a regular expression.
            allWorkingTimesOfExpert = allWorkingTimesOfExpert.replaceAll(oldExpertWorkingTimeModel.toString(),
                    newExpertWorkingTimeModel.toString());
        }


        makeRequestForChangeWorkingTimeOfExpert(allWorkingTimesOfExpert, onChangeWorkingTimeListener);

    }

    /**
     * Sends the full schedule string as a path segment of a GET to updateExpertCalendar. Success
     * is reported only when the reply's "result" field equals "SUCCESS" exactly, and onSuccess
     * gets back the string that was sent.
     */
    public void makeRequestForChangeWorkingTimeOfExpert(final String allExpertWorkingTimes, final OnChangeWorkingTimeListener onChangeWorkingTimeListener) {

        ModuleWebservice module = new ModuleWebservice(mContext);
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                try {
                    // A reply that is not a JSON object, or that lacks "result", throws
                    // JSONException. It is then reported as a failure with a new Exception that
                    // has no message.
                    JSONObject jsonObject = new JSONObject(data);
                    String result = jsonObject.getString("result");
                    if (result.equals("SUCCESS")) {
                        onChangeWorkingTimeListener.onSuccess(allExpertWorkingTimes);
                    } else {
                        onFail(new Exception());
                    }
                } catch (JSONException e) {
                    onFail(new Exception());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Exception exception) {
                onChangeWorkingTimeListener.onFail(exception);
            }
        };

        module.setUrl(G.BASE_URL_MOBILE_API_v1 + "updateExpertCalendar/" + allExpertWorkingTimes);
        module.setMethod(ModuleWebservice.METHOD_GET);
        module.setOnModuleWebserviceListener(listener);
        module.request();

    }

    /**
     * Shared path for all profile lookups: the map becomes one JSON "data" parameter, and the
     * reply ends in a profile, not-found or failure callback.
     */
    private void m_makeRequestForExpertProfile(HashMap<String, String> paramsMap, final OnWebServiceExpertListener onWebServiceExpertListener) {
        Gson gsonData = new Gson();
        String jsonData = gsonData.toJson(paramsMap);
        Log.i("EXPERT_PROFILE", "requsts = " + jsonData);
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("data", jsonData));

        ModuleWebservice module = new ModuleWebservice(mContext);
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                try {
                    // A null reply, or any reply shorter than 10 characters, counts as not found
                    // rather than as an error.
                    if (data != null && data.length() >= 10 && !data.equals("")) {
                        JSONArray users = new JSONArray(data);
                        // Only the first element of the returned array is used, even when the
                        // reply holds more.
                        JSONObject object = users.getJSONObject(0);
                        User user = User.fromJsonObject_v2(object);

                        onWebServiceExpertListener.onReceiveUserProfile(user);

                    } else
                        onWebServiceExpertListener.onNotFoundExpert();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onWebServiceExpertListener.onFail(e);
                }
            }

            private int m_getExpertNumberByParamMap(HashMap<String, String> paramsMap) {
                String expertNumber = paramsMap.get("expertNum");
                if (expertNumber != null)
                    return Integer.parseInt(expertNumber);
                return 0;
            }

            @Override
            public void onFail(Exception exception) {
                onWebServiceExpertListener.onFail(exception);
            }
        };

        module.setUrl(G.BASE_URL_MOBILE_API_v1 + "getExpertsBySearchParam");
        module.setParameters(params);
        module.setOnModuleWebserviceListener(listener);
        module.request();
    }

    /**
     * Receives the outcome of a profile lookup. It gets either the parsed first user, a not-found
     * signal for null or short replies, or the exception from a parse or transport failure.
     */
    public interface OnWebServiceExpertListener {
        public void onReceiveUserProfile(User foundedUserObject);

        public void onFail(Exception exception);

        public void onNotFoundExpert();
    }

    /**
     * Delivers search results together with the query text that produced them.
     */
    public interface OnWebserviceTotalSearchResultListener {
        void onReceiveResults(String keyWord, ArrayList<User> foundedUsers);

        void onFail(Exception exception);
    }

    /**
     * onSuccess receives the complete schedule string that was sent, not just the changed slot.
     */
    public interface OnChangeWorkingTimeListener {
        void onFail(Exception exception);
        void onSuccess(String allExpertWorkingTimes);
    }

}
