/*
 * Loads a user's personal experts from the v0 API and turns the JSON array reply into User objects
 * for an ExpertListFragment listener. The static method keeps no state. Each call builds its own
 * ModuleWebservice, sends a GET whose path ends in the user uuid, and routes parsed results or
 * failures to the listener.
 */
package com.talmetec.teleyare.logic.webservice;

import android.content.Context;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.fragments.ExpertListFragment;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalExperts {
    public static void getPersonalExperts(Context context, String userUuid, final ExpertListFragment.OnWebserviceUsersListener userListener) {
        ModuleWebservice module = new ModuleWebservice(context);
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                Log.i("LOG", "Webservice  Data: " + data);
                // A transport failure or any malformed element reaches userListener.onFail; a null
                // response ends without calling it.
                if (data != null) {
                    try {
                        // The list is filled completely before the listener is called. A bad
                        // element at any index means onReceiveUsers is never called and only
                        // onFail runs, with no partial list.
                        ArrayList<User> usersList = new ArrayList<>();
                        JSONArray users = new JSONArray(data);
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject object = users.getJSONObject(i);
                            User user = User.fromJsonObject_v2(object);
                            usersList.add(user);
                        }
                        userListener.onReceiveUsers(usersList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        userListener.onFail(e);
                    }
                }
            }

            @Override
            public void onFail(Exception exception) {
                userListener.onFail(exception);
            }
        };

        new ArrayList<>();
        // The uuid is appended to the path as is, so a null uuid becomes the text "null".
        module.setUrl(G.BASE_URL_MOBILE_API_v0 + "getPersonalExperts/" + userUuid);
        module.setOnModuleWebserviceListener(listener);
        module.setMethod(ModuleWebservice.METHOD_GET);
        module.request();
    }
}
