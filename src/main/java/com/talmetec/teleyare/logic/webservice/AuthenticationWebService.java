/*
 * Wraps four account calls to the common v1 API over ModuleWebservice: sending a verification code
 * by SMS or by call, authenticating with phone and code, signing up, and updating a user. Each
 * public method builds a fresh ModuleWebservice and attaches an anonymous listener that parses the
 * JSON reply. That listener routes the outcome to a caller-supplied listener interface declared at
 * the end of the class. Replies carry a "result" field compared against the BaseWebService
 * constants, and ERROR replies are split by their "error" key into specific callbacks or a generic
 * onWebServiceError. Authentication, sign-up and update pack their parameters into one JSON string
 * under "data", while the code send uses METHOD_GET with its values in the URL.
 */
package com.talmetec.teleyare.logic.webservice;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationWebService extends BaseWebService {
    /**
     * Inserted verbatim as a path segment of the sendVerificationCode URL to pick the delivery
     * channel.
     */
    private static final String SEND_TYPE_SMS = "SMS";
    private static final String SEND_TYPE_CALL = "CALL";
    /**
     * These public keys are compared with the reply's "error" field in the verification-code
     * listener, and USER_NOT_FOUND is also compared in the authentication listener.
     */
    public static final String WEBSERVICE_ERROR_SOME_CODE_SENDS_UNDER_ONE_HOUR = "SOME_CODE_SENDS_UNDER_ONE_HOUR";
    public static final String WEBSERVICE_ERROR_USER_NOT_FOUND = "USER_NOT_FOUND";
    public static final String WEBSERVICE_ERROR_LAST_CODE_SEND_UNDER_ONE_MINUTE = "LAST_CODE_SEND_UNDER_ONE_MINUTE";


    public AuthenticationWebService(Context context) {
        super(context);
    }

    /**
     * Both send variants delegate to the same private builder and differ only in the send-type
     * segment, "SMS" here and "CALL" below.
     */
    public void requestForSendVerificationCodeBySMS(String phoneNumber, String countryCode, final VerificationCodeListener listener) {
        m_makeRequestFor_sendVerificationCode(phoneNumber, SEND_TYPE_SMS,countryCode, listener);
    }

    public void requestForSendVerificationCodeByCall(String phoneNumber, String countryCode,final VerificationCodeListener listener) {
        m_makeRequestFor_sendVerificationCode(phoneNumber, SEND_TYPE_CALL, countryCode,listener);
    }

    /**
     * Sends phone, code and country code, and on success reads the "userInfo" object into plain
     * values for onAuthenticateSuccessfully. Any JSON problem clears the stored user profile and
     * ends in listener.onFail.
     */
    public void makeRequestFor_authenticateByPhoneNumber(String phoneNumber, String verificationCode,
                                                         String countryCode,
                                                         final AuthenticateListener listener)
    {
        ModuleWebservice module = new ModuleWebservice(mContext);
        ModuleWebservice.ModuleWebserviceListener l = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                try {
                    Log.i("AUTH==>", data);
                    JSONObject object = new JSONObject(data);
                    String result = object.getString(JSON_FIELD_RESULT);
                    // The error key INVALID_VERIFY_CODE and the USER_NOT_FOUND key get their own
                    // callbacks, and every other key goes to onWebServiceError. A result that is
                    // neither ERROR nor SUCCESS fires no callback at all.
                    if (result.equals(RESULT_ERROR)) {
                        String errorKey = object.getString("error");
                        if (errorKey.equals("INVALID_VERIFY_CODE")) {
                            listener.onInvalidVerificationCode(errorKey);
                        } else if (errorKey.equals(AuthenticationWebService.WEBSERVICE_ERROR_USER_NOT_FOUND)) {
                            listener.onUserNotFound(errorKey);
                        } else
                            listener.onWebServiceError(errorKey);
                    } else if (result.equals(RESULT_SUCCESS)) {
                        JSONObject userInfo = object.getJSONObject("userInfo");

                        // uuid is required: if it is missing, getString throws and control jumps
                        // to the outer catch, which clears the profile.
                        String uuid = userInfo.getString("uuid");
                        String name = "";
                        String family = "";
                        // name and family are optional and share one try. If "splitName" is
                        // present but "splitFamily" is missing, name keeps its value and family
                        // stays "".
                        try {
                            name = userInfo.getString("splitName");
                            family = userInfo.getString("splitFamily");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String email = userInfo.getString("email");
                        // org.json's getString returns the text "null" for a JSON null, so a null
                        // email reaches the listener as "".
                        if (email == null || email.equals("null"))
                            email = "";
                        String credit = userInfo.getString("credit");
                        ArrayList<String> userTypes = new ArrayList<String>();
                        JSONObject userTypesObject = userInfo.getJSONObject("userTypes");
                        // If "gender" is missing or not an int, the code falls back to 0.
                        int genderType = 0;
                        try {
                            genderType = userInfo.getInt("gender");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (userTypesObject != null) {
                            // The values are collected, not the keys, in keys() iteration order.
                            // For example, {"a":"EXPERT","b":"CUSTOMER"} yields
                            // ["EXPERT","CUSTOMER"].
                            for (Iterator<String> iter = userTypesObject.keys(); iter.hasNext(); ) {
                                String key = iter.next();
                                userTypes.add(userTypesObject.getString(key));
                            }
                        }
                        listener.onAuthenticateSuccessfully(uuid, name, family, email, genderType, credit, userTypes);
                    }
                } catch (JSONException e) {
                    // A missing email, credit or userTypes field, or any other parse error, lands
                    // here. The stored profile is cleared before failure is reported, so no
                    // partial login survives.
                    e.printStackTrace();
                    Social.getInstance(mContext).clearUserProfile();
                    onFail(e);
                }
            }


            @Override
            public void onFail(Exception exception) {
                listener.onFail();
            }
        };


        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", phoneNumber);
        paramsMap.put("client", G.CLIENT_TITLE);
        // "verifyCore" is the field name the request sends the code under; keep it as is unless
        // the server changes.
        paramsMap.put("verifyCore", verificationCode);
        paramsMap.put("cCode", countryCode);

        Gson gson = new Gson();
        // Gson turns the map into one JSON object string, for example
        // {"mobile":"912...","client":"...","verifyCore":"1234","cCode":"98"}. Key order follows
        // HashMap iteration.
        String jsonData = gson.toJson(paramsMap);
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("data", jsonData));
        // The module is fully configured (URL, parameters, listener, cache, timeouts) before
        // request() is called.
        module.setUrl(G.BASE_URL_COMMON_API_v1 + "authenticateWithMobile");
        module.setParameters(params);
        module.setOnModuleWebserviceListener(l);
        module.setEnableCache(false);
        module.connectionTimeout(G.TIME_OUT);
        module.socketTimeout(G.SOCKET_TIME_OUT);
        module.request();
    }

    /**
     * Updates a profile by sending only the non-null fields, while gender is always sent. Unlike
     * sign-up, it sends no client title or country code and sets no cache or timeout options here.
     */
    public void makeRequestForUpdateUser(String phoneNumber, String username, String password, String name,
                                         String family, String email, int genderType, final SignUpListener listener) {
        ModuleWebservice module = new ModuleWebservice(mContext);
        ModuleWebservice.ModuleWebserviceListener l = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                try {
                    JSONObject object = new JSONObject(data);
                    String result = object.getString(JSON_FIELD_RESULT);
                    // Every server error key goes to onWebServiceError unchanged, because update
                    // has no key-specific callbacks.
                    if (result.equals(RESULT_ERROR)) {
                        String errorKey = object.getString("error");
                        listener.onWebServiceError(errorKey);
                    } else if (result.equals(RESULT_SUCCESS)) {
                        listener.onSentSuccessfully();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(e);
                }
            }

        @Override
        public void onFail(Exception exception) {
            listener.onFail();

        }
    };
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        if (phoneNumber != null)
            paramsMap.put("mobile", phoneNumber);
        if (username != null)
            paramsMap.put("username", username);
        if (password != null)
            paramsMap.put("password", password);
        if (name != null)
            paramsMap.put("name", name);
        if (family != null)
            paramsMap.put("family", family);
        if (email != null)
            paramsMap.put("email", email);
        // Gender is sent as decimal text, so 2 becomes "2", and 0 is sent when the caller has
        // none.
        paramsMap.put("gender", "" + genderType);

        ArrayList<NameValuePair> params = new ArrayList<>();
        Gson gson = new Gson();
        String jsonData = gson.toJson(paramsMap);
        params.add(new BasicNameValuePair("data", jsonData));
        module.setUrl(G.BASE_URL_COMMON_API_v1 + "updateUser");
        module.setParameters(params);
        module.setOnModuleWebserviceListener(l);
        module.request();
}

    /**
     * Full sign-up: "mobile", "client", "gender" and "cCode" are always put into the map, and the
     * optional credentials and profile fields only when non-null. Replies are handled like update:
     * SUCCESS goes to onSentSuccessfully, and ERROR goes to onWebServiceError with the raw key.
     */
    public void makeRequestForSignUp(String mobile, String username, String password, String name,
                                     String family, String email, int genderType, String countryCode, final SignUpListener listener) {
        ModuleWebservice module = new ModuleWebservice(mContext);
        ModuleWebservice.ModuleWebserviceListener l = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                try {
                    JSONObject object = new JSONObject(data);
                    String result = object.getString(JSON_FIELD_RESULT);
                    if (result.equals(RESULT_ERROR)) {
                        String errorKey = object.getString("error");
                        listener.onWebServiceError(errorKey);
                    } else if (result.equals(RESULT_SUCCESS)) {
                        listener.onSentSuccessfully();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(e);
                }
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail();

            }
        };
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", mobile);
        if (username != null)
            paramsMap.put("username", username);
        if (password != null)
            paramsMap.put("password", password);
        if (name != null)
            paramsMap.put("name", name);
        if (family != null)
            paramsMap.put("family", family);
        if (email != null)
            paramsMap.put("email", email);
        // The shorter overloads pass "" for the country code, so "cCode" is still present but
        // empty.
        paramsMap.put("client", G.CLIENT_TITLE);
        paramsMap.put("gender", "" + genderType);
        paramsMap.put("cCode", countryCode);

        ArrayList<NameValuePair> params = new ArrayList<>();
        Gson gson = new Gson();
        String jsonData = gson.toJson(paramsMap);
        params.add(new BasicNameValuePair("data", jsonData));
        module.setUrl(G.BASE_URL_COMMON_API_v1 + "signupCustomer");
        module.setParameters(params);
        module.setOnModuleWebserviceListener(l);
        module.setEnableCache(false);
        module.setCacheExpireTimeInMinutes(30L);
        module.connectionTimeout(G.TIME_OUT);
        module.socketTimeout(G.SOCKET_TIME_OUT);
        module.request();

    }

    /**
     * Leaves username, password and email null, so they are omitted. Gender is sent as "0" and
     * cCode as "".
     */
    public void makeRequestForSignUp(String mobile, String name, String family, final SignUpListener listener) {
        makeRequestForSignUp(mobile, null, null, name, family, null, 0, "", listener);
    }

    public void makeRequestForSignUp(String mobile, String name, String family, String email, int genderType, final SignUpListener listener) {
        makeRequestForSignUp(mobile, null, null, name, family, email, genderType, "", listener);
    }

    public void makeRequestForSignUp(String mobile, String name, String family, int genderType, String countryCode, final SignUpListener listener) {
        makeRequestForSignUp(mobile, null, null, name, family, null, genderType, countryCode, listener);
    }

    /**
     * This resolves to the four-argument overload above, so name and family are also null and
     * omitted. The request ends up with just mobile, client, gender "0" and an empty cCode.
     */
    public void makeRequestForSignUp(String mobile, final SignUpListener listener) {
        makeRequestForSignUp(mobile, null, null, listener);
    }

    /**
     * Shared builder for both send channels. The server can answer with three distinct ERROR keys,
     * and each maps to its own callback.
     */
    private void m_makeRequestFor_sendVerificationCode(String phoneNumber, String sendType, String countryCode, final VerificationCodeListener listener) {
        ModuleWebservice module = new ModuleWebservice(mContext);
        ModuleWebservice.ModuleWebserviceListener l = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                try {
                    // onResponse fires first for every delivered reply, before parsing. A
                    // malformed reply therefore produces onResponse followed by onFail.
                    listener.onResponse();
                    JSONObject object = new JSONObject(data);
                    String result = object.getString(JSON_FIELD_RESULT);
                    if (result.equals(RESULT_ERROR)) {
                        String errorKey = object.getString("error");
                        if (errorKey.equals(WEBSERVICE_ERROR_USER_NOT_FOUND)) {
                            listener.onUserNotFound(errorKey);
                        } else if (errorKey.equals(WEBSERVICE_ERROR_SOME_CODE_SENDS_UNDER_ONE_HOUR)) {
                            listener.onSendCodeUnderOneHour(errorKey);
                        } else if (errorKey.equals(WEBSERVICE_ERROR_LAST_CODE_SEND_UNDER_ONE_MINUTE)) {
                            listener.onSendCodeUnderOneMin(errorKey);
                        } else {
                            listener.onWebServiceError(errorKey);
                        }
                    } else if (result.equals(RESULT_SUCCESS)) {
                        listener.onSentSuccessfully();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(e);
                }
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail();
            }
        };
        // Values are concatenated as given. Phone "9121234567", type SMS and code "98" give
        // ".../sendVerificationCode/9121234567/SMS?cCode=98".
        module.setUrl(G.BASE_URL_COMMON_API_v1 + "sendVerificationCode/" + phoneNumber + "/" + sendType + "?cCode=" + countryCode);
        module.setOnModuleWebserviceListener(l);
        // request method code understood by ModuleWebservice
        module.setMethod(ModuleWebservice.METHOD_GET);
        module.request();
    }


    /**
     * Callbacks for a code send. For a received reply, onResponse precedes any other callback, and
     * onFail covers both transport failure and unparsable JSON.
     */
    public interface VerificationCodeListener {
        void onSentSuccessfully();

        void onUserNotFound(String errorKey);

        void onSendCodeUnderOneHour(String errorKey);

        void onSendCodeUnderOneMin(String errorKey);

        void onWebServiceError(String errorKey);

        void onFail();

        void onResponse();
    }

    /**
     * On success, missing name or family and a null email arrive as "", and a missing gender
     * arrives as 0.
     */
    public interface AuthenticateListener {
        void onAuthenticateSuccessfully(String uuid, String name, String family, String email, int genderType, String credit, ArrayList<String> userTypes);

        void onUserNotFound(String errorKey);

        void onInvalidVerificationCode(String errorKey);

        void onWebServiceError(String errorKey);

        void onFail();
    }

    /**
     * Shared by sign-up and update, which report only success, a raw server error key, or failure.
     */
    public interface SignUpListener {
        void onSentSuccessfully();

        void onWebServiceError(String errorKey);

        void onFail();
    }
}
