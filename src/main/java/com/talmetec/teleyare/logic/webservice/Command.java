/*
 * Fetches the favourite experts of a customer as a JSON array and turns each element into a User
 * with User.fromJsonObject_v2. The listener receives the list only when every element parses. A
 * null reply, a parse error or a transport failure produces no callback.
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

public class Command {
    public static void getFavoriteUser(Context context, String userUuid, final ExpertListFragment.OnWebserviceUsersListener userListener) {
        ModuleWebservice module = new ModuleWebservice(context);
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                Log.i("LOG", "Webservice  Data: " + data);
                if (data != null) {
                    try {
                        ArrayList<User> usersList = new ArrayList<>();
                        JSONArray users = new JSONArray(data);
                        // A single malformed element throws, and the catch then drops the whole
                        // list, so partial results are never delivered.
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject object = users.getJSONObject(i);
                            User user = User.fromJsonObject_v2(object);
                            usersList.add(user);
                        }
                        userListener.onReceiveUsers(usersList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(Exception exception) {

            }
        };
        new ArrayList<>();
        // The user UUID is appended as the final path segment of the mobile v1 endpoint.
        module.setUrl(G.BASE_URL_MOBILE_API_v1 + "getCustomerFaveExperts/" + userUuid);
        module.setOnModuleWebserviceListener(listener);
        // request method code understood by ModuleWebservice
        module.setMethod(ModuleWebservice.METHOD_GET);
        module.request();
    }
}
