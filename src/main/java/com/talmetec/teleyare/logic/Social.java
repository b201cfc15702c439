/*
 * Keeps the signed-in user's profile, session token, messaging connection settings, app flags and
 * unread notification ids in the private "Prefs" shared preferences, behind a lazily created
 * shared instance. Every setter commits at once. The class also resolves app storage folders on
 * the external or internal cache and seeds the language file from a raw resource. Sign-out runs in
 * this order: an optional confirmation dialog, clearing the profile, restarting the main activity,
 * dropping the account table, then logging out of the messaging connection. Guest mode comes from
 * an empty token, and user types are stored as one comma-joined string that is cached in memory
 * after the first read.
 */
package com.talmetec.teleyare.logic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.helper.DBHelper;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.messaging.classes.connection.Logout;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.ViewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Social {
    private static Social mInstance;
    /**
     * Replaced on every `getInstance` call, so directory lookups and the messaging logout use the
     * most recent caller's context.
     */
    private Context mContext;
    private SharedPreferences shared;
    /**
     * One editor is reused for all writes, and each setter commits it straight away.
     */
    private SharedPreferences.Editor editor;
    /**
     * Parsed cache of the stored user types. `setUserTypes` sets it to null so the next read
     * parses the preference again.
     */
    private ArrayList<String> mUserTypes;
    private ArrayList<String> mGuest;
    /**
     * Set only when `signOut` runs, to look up the dialog texts.
     */
    private Language mLanguage;


    /**
     * The constructor is public, so instances can exist besides the shared one; all of them read
     * and write the same "Prefs" file.
     */
    public Social(Context context) {

        mContext = context;
        shared = mContext.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
    }

    /**
     * Returns "0" only if the id was never stored; after `clearUserProfile` it returns "" because
     * an empty string is written.
     */
    public String getUserUuid() {
        return shared.getString("_USERID", "0");
    }

    public String getPhoneNumber() {
        return shared.getString("_PHONENUMBER", "0");
    }

    public void setPhoneNumber(String phoneNumber) {
        editor.putString("_PHONENUMBER", phoneNumber);
        editor.commit();
    }

    /**
     * Falls back to the current `G.BASE_URL` when nothing is stored. `setBaseUrl` updates both, so
     * this value and the global agree.
     */
    public String getBaseUrl() {

        String _BASEURL = shared.getString("_BASEURL", G.BASE_URL);
        return _BASEURL;
    }

    public void setBaseUrl(String baseUrl) {
        editor.putString("_BASEURL", baseUrl);
        G.BASE_URL = baseUrl;
        editor.commit();
    }

    public String getUserPhotoUrl() {
        return shared.getString("_AVATAR", "");
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        editor.putString("_AVATAR", userPhotoUrl).commit();
    }

    public String getToken() {
        return shared.getString("_TOKEN", "");
    }

    public void setToken(String token) {
        editor.putString("_TOKEN", token);
        editor.commit();
    }

    public void setIsServiceUnderMaintenance(boolean isUnderMaintenance) {
        editor.putBoolean("Social:isUnderMaintenance", isUnderMaintenance);
        editor.commit();
    }

    public boolean isServiceUnderMaintenance() {
        return shared.getBoolean("Social:isUnderMaintenance", false);
    }

    /**
     * Returns before writing when the id is already stored, so adding the same id again does not
     * commit.
     */
    public void addUnreadNotification(String notificationId) {
        Set<String> notifications = getUnreadNotificationsAsSet();
        for (String localNotificationId : notifications) {
            if (localNotificationId != null && localNotificationId.equals(notificationId))
                return;
        }
        notifications.add(notificationId);
        editor.putStringSet("Social:unreadNotification", notifications);
        editor.commit();
    }

    public void removeUnreadNotification(String notificationId) {
        Set<String> notifications = getUnreadNotificationsAsSet();
        notifications.remove(notificationId);
        editor.putStringSet("Social:unreadNotification", notifications);
        editor.commit();
    }

    public void removeAllUnreadNotifications() {
        Set<String> notifications = new HashSet<>();
        editor.putStringSet("Social:unreadNotification", notifications);
        editor.commit();
    }

    public ArrayList<String> getUnreadNotifications() {
        Set<String> notifications = getUnreadNotificationsAsSet();
        ArrayList<String> rt = new ArrayList<>();
        rt.addAll(notifications);
        return rt;
    }

    /**
     * Returns a copy because the set returned by `getStringSet` must not be modified. Callers may
     * change the copy and store it back, as the add and remove methods do.
     */
    public Set<String> getUnreadNotificationsAsSet() {
        Set<String> notifications = shared.getStringSet("Social:unreadNotification", null);
        if (notifications == null)
            notifications = new HashSet<>();
        return new HashSet<>(notifications);
    }

    public boolean isNewRegisteredUser() {
        return shared.getBoolean("Social:isNewRegisteredUser", false);
    }

    public void setNewRegisteredUser(boolean isNewRegisteredUser) {
        editor.putBoolean("Social:isNewRegisteredUser", isNewRegisteredUser);
        editor.commit();
    }


    /**
     * Credit is stored as text. For example, "1500" gives 1500, while "", "null" and unparsable
     * text such as "12.5" all give 0.
     */
    public long getCredit() {
        long credit;
        try {
            String _CREDIT = shared.getString("_CREDIT", "0");

            if (_CREDIT.equals("null") || _CREDIT.equals("")) {
                _CREDIT = "0";
            }
            credit = Long.parseLong(_CREDIT);
        } catch (NumberFormatException e) {
            credit = 0;
        }
        return credit;
    }

    public void setCredit(String credit) {
        editor.putString("_CREDIT", credit);
        editor.commit();
    }

    /**
     * Both parts are trimmed by their getters, but the space is always inserted, so name "Ali"
     * with no family gives "Ali ".
     */
    public String getFullName() {
        return getName().trim() + " " + getFamily().trim();
    }

    public String getName() {
        return shared.getString("_NAME", "").trim();
    }

    /**
     * A null name leaves the stored value unchanged; `clearUserProfile` passes "" to erase it.
     */
    public void setName(String name) {
        if (name != null) {
            editor.putString("_NAME", name.trim());
            editor.commit();
        }
    }



    public String getFamily () {
        return shared.getString("_FAMILY", "").trim();
    }

    public void setFamily (String family){
        if (family != null) {
            editor.putString("_FAMILY", family.trim());
            editor.commit();
        }
    }

    /**
     * Drops the account table, then overwrites the "fa" language file even if it exists, and
     * selects "fa". It does not set the installed flag.
     */
    public void installApp () {
        DBHelper.getInstance(mContext).dropMyAccountTable();

        initializeLanguages(true);
        setLanguage("fa");

    }


    public Boolean getAutoLoginStatus () {

        Boolean _AUTOLOGIN = shared.getBoolean("_AUTOLOGIN", false);


        return _AUTOLOGIN;
    }


    public void setAutoLoginStatus (Boolean autoLogIn){
        editor.putBoolean("_AUTOLOGIN", autoLogIn);
        editor.commit();

        Log.i("LOG", "changed auto login= " + autoLogIn);

    }

    public Boolean isPersonalExpert () {

        Boolean _PERSONAL_EXPERT = shared.getBoolean("_PERSONAL_EXPERT", false);


        return _PERSONAL_EXPERT;


    }

    public void setPersonalExpert (Boolean isPersonalExpert){
        editor.putBoolean("_PERSONAL_EXPERT", isPersonalExpert);
        editor.commit();

    }

    public Boolean isInstalled () {
        Boolean _INSTALLED = shared.getBoolean("_INSTALLED", false);


        return _INSTALLED;
    }

    public void setInstalledStatus (Boolean installed){
        editor.putBoolean("_INSTALLED", installed);
        editor.commit();

    }

    public Boolean getTermsStatus () {

        Boolean _Terms = shared.getBoolean("_Terms", false);


        return _Terms;
    }

    public void setTermsStatus (Boolean terms){
        editor.putBoolean("_Terms", terms);
        editor.commit();

    }

    public String getDirection () {

        String _DIRECTION = shared.getString("_DIRECTION", "rtl");
        return _DIRECTION;
    }

    public void setDirection (String direction){
        // The "" + concatenation stores a null argument as the text "null".
        editor.putString("_DIRECTION", "" + direction);
        editor.commit();

    }

    public String getLanguage () {
        String _LANGUAGE = shared.getString("_LANGUAGE", "fa");
        return _LANGUAGE;
    }

    public void setLanguage (String languageName){
        editor.putString("_LANGUAGE", "" + languageName);
        editor.commit();
    }

    /**
     * -1 means no version has ever been stored.
     */
    public int getAppVersion () {
        return shared.getInt("_APPVERSION", -1);
    }

    public void setAppVersion (int appVersion){
        editor.putInt("_APPVERSION", appVersion);
        editor.commit();

    }


    public void setUserUuId (String userId){

        editor.putString("_USERID", "" + userId);
        Log.i("LOG", "set user id ; userId= " + userId);
        editor.commit();

    }

    /**
     * With the dialog, sign-out happens only on the positive button; the negative button just
     * closes the dialog.
     */
    public void signOut(final BaseActivity activity, boolean withConfirmDialog) {
        mLanguage = Language.getInstance(activity.getApplicationContext());

        if (withConfirmDialog) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(mLanguage.getText("sign_out"));
            alertDialog.setMessage(mLanguage.getText("explain_do_you_want_to_sign_out"));
            alertDialog.setPositiveButton(mLanguage.getText("yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_signOut(activity);
                    dialog.cancel();
                }
            });

            alertDialog.setNegativeButton(mLanguage.getText("no"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialog.show();
        } else {
            m_signOut(activity);
        }
    }

    /**
     * The profile is cleared before the main activity restarts, so the new screen starts as a
     * guest. The logout uses the context stored in `mContext`, not necessarily this activity.
     */
    private void m_signOut(BaseActivity activity) {
        clearUserProfile();
        setGender(0);
        Intent intent = ViewManager.getInstance().getMainActivityIntent(activity);
        activity.startActivity_andFinishOldActivities(intent);
        DBHelper.getInstance(activity).dropMyAccountTable();

        // stop xmpp client
        new Logout(mContext).logout();
    }

    /**
     * Only profile keys are reset. Base URL, language, messaging credentials and flags such as
     * installed or terms stay as they are. Passing null user types stores "" and clears the cache.
     */
    public void clearUserProfile() {
        setAutoLoginStatus(false);
        setUserUuId("");
        setPhoneNumber("");
        setName("");
        setFamily("");
        setEmail("");
        setToken("");
        setCredit("");
        setUserUuId("");
        setGiftCode("");
        setUserTypes(null);
        // Removes the cached local copy of the user photo so a later user does not see it.
        final File usePhotoFile = new File(getLocalUserPhotoUrl());
        if (usePhotoFile.exists()) usePhotoFile.delete();
    }


    public void signOut(final BaseActivity activity) {
        signOut(activity, true);

    }

    public void exitApplication(Context context) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }


    /**
     * Created on first call; each call then swaps in the caller's context for later operations.
     */
    public static Social getInstance(Context c) {
        if (mInstance == null)
            mInstance = new Social(c);
        mInstance.mContext = c;
        return mInstance;
    }

    public void setGender(int genderType) {
        editor.putInt("GENDER_TYPE", genderType);
        editor.commit();
    }

    public int getGender() {
        return shared.getInt("GENDER_TYPE", 0);
    }

    // 6516 marks a gender that has never been stored
    public boolean isNullGenderType() {
        // Because sign-out stores 0 through `setGender`, this returns false afterwards even though
        // `getGender` reports 0.
        return shared.getInt("GENDER_TYPE", 6516) == 6516;
    }


    /**
     * Each type is prefixed with a comma, so ["USER","EXPERT"] is stored as ",USER,EXPERT" and
     * null or empty is stored as "".
     */
    public void setUserTypes(ArrayList<String> userTypes) {
        String sUserTypes = "";
        if (userTypes != null) {
            for (String userType : userTypes)
                sUserTypes += "," + userType;
        }
        editor.putString("Social:UserTypes", sUserTypes);
        editor.commit();
        mUserTypes = null;
    }

    /**
     * The list is rebuilt when it is missing or empty. Splitting ",USER,EXPERT" gives "", "USER"
     * and "EXPERT", and the empty piece is skipped. The cached list itself is returned, so a
     * caller changing it changes the cache.
     */
    public ArrayList<String> getUserTypes() {
        if (mUserTypes == null || mUserTypes.size() == 0) {
            mUserTypes = new ArrayList<>();

            String[] userTypes = shared.getString("Social:UserTypes", "").split(",");
            for (String userType : userTypes) {
                if (!userType.equals(""))
                    mUserTypes.add(userType);
            }
        }
        return mUserTypes;
    }

    /**
     * True only for a signed-in user (non-empty token) whose name is empty or whose gender is 0.
     */
    public boolean isProfileIncomplete() {
        return !isGuestMode() && (getName().equals("") || getGender() == 0);
    }

    public void setEmail(String email) {
        String s = (email == null ? "" : email);
        editor.putString("_EMAIL", s);
        editor.commit();
    }

    public String getEmail() {
        return shared.getString("_EMAIL", "");
    }

    public String getLocalUserPhotoUrl() {
        return getAppDir() + "/user.png";
    }

    /**
     * Writes the bitmap as JPEG at quality 50. An IO error is only printed, and the stream is not
     * closed on that path.
     */
    public void saveUserPhotoToLocal(String path, Bitmap userPhoto) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            userPhoto.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An exact, case-sensitive match against the parsed user types.
     */
    public boolean isExpert() {
        for (String userType : getUserTypes()) {
            if (userType.equals("EXPERT"))
                return true;
        }
        return false;
    }

    public void initializeLanguages() {
        initializeLanguages(false);
    }

    /**
     * Copies the bundled "fa" file into the languages folder when it is missing, or always when
     * `overrideIfExist` is true.
     */
    public void initializeLanguages(boolean overrideIfExist) {
        String languageDir = getAppLanguagesDir().getPath();
        if (overrideIfExist || !new File(languageDir, "fa.lng").exists()) {
            Helper.copyAssetToSDCARD(mContext.getResources().openRawResource(R.raw.fa), languageDir, "fa.lng");
        }
    }

    /**
     * Uses the external cache when storage is mounted or non-removable and that cache is
     * available. Otherwise it uses the internal cache, and returns null if both are unavailable.
     */
    public File getAppDir() {
        File file = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            if (mContext.getExternalCacheDir() != null) {
                file = mContext.getExternalCacheDir();

            } else if (mContext.getCacheDir() != null) {
                file = mContext.getCacheDir();
            }

        } else if (mContext.getCacheDir() != null) {
            file = mContext.getCacheDir();
        }
        return file;
    }

    /**
     * `mkdir` creates a single level and its result is not checked. The app folder is assumed to
     * exist, and the same holds for `getCacheDir`.
     */
    public File getAppLanguagesDir() {
        File appDir = getAppDir();
        File appLanguageDir = new File(appDir.getPath() + "/languages");
        if (!appLanguageDir.exists()) {
            appLanguageDir.mkdir();
        }
        return appLanguageDir;
    }

    public File getCacheDir() {
        File appDir = getAppDir();
        File appCacheDir = new File(appDir.getPath() + "/cache");
        if (!appCacheDir.exists()) {
            appCacheDir.mkdir();
        }
        return appCacheDir;
    }

    /**
     * An empty token covers both a user who never signed in and one cleared by sign-out.
     */
    public boolean isGuestMode() {
        return getToken().equals("");
    }

    public void remindExpertWhenOnline(User expert) {

    }

    public void setPurchaseToken(String token) {
        editor.putString("social:purchaseToken", token);
        editor.commit();
    }

    /**
     * Unlike most getters here, this returns null when nothing was stored.
     */
    public String getCafeBazaarPurchaseToken() {
        return shared.getString("social:purchaseToken", null);
    }

    public void setXmppUserName(String userName) {
        editor.putString("_XMPP_USERNAME", userName);
        editor.commit();
    }

    public String getXmppUserName() {
        return shared.getString("_XMPP_USERNAME", "");
    }

    public void setXmppPassword(String password) {
        editor.putString("_XMPP_PASSWORD", password);
        editor.commit();
    }

    public String getXmppPassword() {
        return shared.getString("_XMPP_PASSWORD", "");
    }

    public void setXmppHost(String host) {
        editor.putString("_XMPP_HOST", host);
        editor.commit();
    }

    public String getXmppHost() {
        return shared.getString("_XMPP_HOST", "");
    }

    public void setXmppPort(String port) {
        editor.putString("_XMPP_PORT", port);
        editor.commit();
    }

    public String getXmppPort() {
        return shared.getString("_XMPP_PORT", "");
    }

    public void setXmppCurrentExpertUUID(String expertUUID) {
        editor.putString("_XMPP_CURRENT_EXPERT_UUID", expertUUID);
        editor.commit();
    }


    public String getXmppCurrentExpertUUID() {
        return shared.getString("_XMPP_CURRENT_EXPERT_UUID", "");
    }

    public void setXmppLastSync(int syncTime) {
        editor.putInt("_XMPP_LAST_SYNC", syncTime);
        editor.commit();
    }

    public int getXmppLastSync() {
        // Defaults to 1000 when no sync time has been stored.
        return shared.getInt("_XMPP_LAST_SYNC", 1000);
    }

    public void setGiftCode(String giftCode) {
        editor.putString("_GIFT_CODE", giftCode);
        editor.commit();
    }

    public String getGiftCode() {
        return shared.getString("_GIFT_CODE", "");
    }

    public void setAddContactState(int num) {
        editor.putInt("_CONTACT_IS_ADD", num);
        editor.commit();
    }

    public int isAddContact(){
        return shared.getInt("_CONTACT_IS_ADD",0);
    }

    public int getDefaultMaleAvatar() {
        return R.drawable.ic_def_avatar_male;
    }
    public void setUpdateDontShow(boolean show) {
        editor.putBoolean("_UPDATE_DONT_SHOW", show);
        editor.commit();
    }
    public boolean isUpdateDontShow(){
        return shared.getBoolean("_UPDATE_DONT_SHOW",false);
    }

}
