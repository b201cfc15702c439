/*
 * Parses the call history payload, an object whose callLogs array holds one entry per call, into
 * models that add a display date, a call type and a callback status to the inherited fields.
 * fromJson walks the array and hands each element to fromJsonObject. That method fills fields in a
 * fixed order and finishes with m_init_callType, because that step reads the duration and cost set
 * earlier. Parsing also writes the class-wide CALLBACK_REQUEST_ID, which all instances share.
 */
package com.talmetec.teleyare.models;

import com.talmetec.teleyare.helper.Helper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertCallLogModel extends CallLogModel implements Serializable {

    /**
     * Call types use 0 to 3 and callback statuses use 10000 to 10004, so the two sets never share
     * a value.
     */
    public static final int CALL_TYPE_ANSWERED = 0;
    public static final int CALL_TYPE_NO_ANSWER = 1;
    public static final int CALL_TYPE_BUSY = 2;
    public static final int CALL_TYPE_CALLBACK = 3;

    public static final int CALLBACK_STATUS_UNKNOWN = 10000;
    public static final int CALLBACK_STATUS_AVAILABLE_WAITING = 10001;
    public static final int CALLBACK_STATUS_FAILED = 10002;
    public static final int CALLBACK_STATUS_SUCCESS = 10003;
    public static final int CALLBACK_STATUS_CANCELED = 10004;


    /**
     * Every parsed entry that carries callbackRequestID overwrites this value. After fromJson it
     * holds the id of the last such entry, or keeps its earlier value if no entry had one.
     */
    public static int CALLBACK_REQUEST_ID = 0;

    private String sDate = "";
    private int callType = CALL_TYPE_ANSWERED;

    private int callbackStatus = CALLBACK_STATUS_UNKNOWN;


    public static ArrayList<ExpertCallLogModel> fromJson(String data) throws JSONException {

        ArrayList<ExpertCallLogModel> rt = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(data);
        JSONArray jsonArray = jsonObject.getJSONArray("callLogs");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            ExpertCallLogModel user = fromJsonObject(object);
            rt.add(user);
        }
        return rt;
    }

    public static ExpertCallLogModel fromJsonObject(JSONObject object) throws JSONException {
        ExpertCallLogModel model = new ExpertCallLogModel();
        // The name comes from customerName first, then expertName, and stays "" if neither key
        // exists. getString returns the text "null" for a JSON null, so that text falls back to
        // mobile and then to "...".
        String jsonString = "";
        if (object.has("customerName")) {
            jsonString = object.getString("customerName");
        } else if (object.has("expertName")) {
            jsonString = object.getString("expertName");
        }

        if (object.has("reason")) {
            model.setReason(object.getString("reason"));
        }
        if (jsonString.equals("null")) {
            jsonString = object.getString("mobile");
            if (jsonString.equals("null"))
                jsonString = "...";
        }

        model.setName(jsonString);

        if (object.has("uuid")) {
            model.setUuid(object.getString("uuid"));
        }
        if (object.has("expertNum")) {
            if (object.getString("expertNum") != null) {
                // expertNum is stored in the expertUUID field. expertUserUuid, read further down,
                // replaces it when present.
                model.setExpertUUID(object.getString("expertNum"));
            } else {
                model.setExpertUUID("");
            }
        }
        if (object.has("descriptions")) {
            model.setCallBackDescription(object.getString("descriptions"));
        }
        if (object.has("callbackRequestID")) {
            model.setCallBackRequestID(Integer.parseInt(object.getString("callbackRequestID")));
            CALLBACK_REQUEST_ID = model.getCallBackRequestID();
        }
        if (object.has("remining_reserve")) {
            String remining_reserve = object.getString("remining_reserve");
            if (object.getString("remining_reserve") == null) {
                remining_reserve = "0";
            }
            model.setReminingReserve(Integer.parseInt(remining_reserve));
        }
        if (object.has("image")) {
            model.setProfileImageIDLinks(object.getString("image"));
        }

        jsonString = "null";
        if (object.has("expertEarn")) {
            jsonString = object.getString("expertEarn");
        }

        // expertEarn becomes the cost. A missing, "null" or empty value gives 0, and "250" gives
        // 250, while non-integer text such as "2.5" throws NumberFormatException.
        if (jsonString == null || jsonString.equals("null") || jsonString.equals("")) {
            jsonString = "0";
        }
        model.setCost(Integer.parseInt(jsonString));

        jsonString = "null";
        if (object.has("duration")) {
            jsonString = object.getString("duration");
        }

        // Defaults to "0" so that the parseInt in m_init_callType has a number to read when the
        // key is missing or null.
        if (jsonString.equals("null")) {
            jsonString = "0";
        }

        model.setDuration(jsonString);
        // These keys are read after uuid and expertNum, so when both kinds are present these win.
        if (object.has("customerUserUuid"))
            model.setUuid(object.getString("customerUserUuid"));
        if (object.has("expertUserUuid"))
            model.setExpertUUID(object.getString("expertUserUuid"));

        // Neither jDate nor date is checked with has, so whichever one the locale selects is
        // required.
        if (Helper.isLocalePersian()) {
            model.setsDate(object.getString("jDate"));
        } else {
            model.setsDate(object.getString("date"));
        }

        if (object.has("status")) {
            model.setCallbackStatus(object.getString("status"));
        }


        m_init_callType(model, object);
        return model;
    }

    /**
     * A type of "callback" makes the entry a callback, and nothing else is checked. Without a type
     * key the entry starts as a callback, but a reason still overrides it. Otherwise the reason
     * decides: "destination-noanswer" gives NO_ANSWER, "destination-busy" gives BUSY, and anything
     * else gives ANSWERED. An ANSWERED call with duration 0 and cost 0 becomes NO_ANSWER, for
     * example reason "normal", duration "0" and no expertEarn. Duration must be integer text at
     * this point.
     */
    private static void m_init_callType(ExpertCallLogModel model, JSONObject object) throws JSONException {
        if (object.has("type")) {
            if (object.getString("type").equals("callback")) {
                model.setCallType(CALL_TYPE_CALLBACK);
                return;
            }
        } else {
            model.setCallType(CALL_TYPE_CALLBACK);
        }
        if (object.has("reason")) {
            model.setCallType(m_getCallType(object.getString("reason")));
            if (model.getCallType() == CALL_TYPE_ANSWERED
                    && Integer.parseInt(model.getDuration()) == 0
                    && model.getCost() == 0) {
                model.setCallType(CALL_TYPE_NO_ANSWER);
            }
        }
    }

    private static int m_getCallType(String reason) {
        if (reason.equals("destination-noanswer"))
            return CALL_TYPE_NO_ANSWER;
        if (reason.equals("destination-busy"))
            return CALL_TYPE_BUSY;

        return CALL_TYPE_ANSWERED;
    }


    public String getsDate() {
        return sDate;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getCallbackStatus() {
        return callbackStatus;
    }

    public void setCallbackStatus(int callbackStatus) {
        this.callbackStatus = callbackStatus;
    }

    /**
     * Matches the server's status words ignoring case. Any other value, including null, leaves
     * callbackStatus unchanged, which is CALLBACK_STATUS_UNKNOWN on a new model.
     */
    public void setCallbackStatus(String callbackStatusWebserviceValue) {
        if ("success".equalsIgnoreCase(callbackStatusWebserviceValue)) {
            callbackStatus = CALLBACK_STATUS_SUCCESS;
        } else if ("available_waiting".equalsIgnoreCase(callbackStatusWebserviceValue)) {
            callbackStatus = CALLBACK_STATUS_AVAILABLE_WAITING;
        } else if ("failed".equalsIgnoreCase(callbackStatusWebserviceValue)) {
            callbackStatus = CALLBACK_STATUS_FAILED;
        } else if ("canceled".equalsIgnoreCase(callbackStatusWebserviceValue)) {
            callbackStatus = CALLBACK_STATUS_CANCELED;
        }
    }
}
