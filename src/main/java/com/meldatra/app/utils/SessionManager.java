/*
 * Wraps the app's default SharedPreferences to store login state, the signed-in model, a card, the
 * device token, user id, a token and notification settings. Setters edit one or a few keys, most
 * with apply and saveCardData with commit; getters read them back with empty-string or false
 * defaults. Card data is stored as Gson JSON, the login model as its own toString text.
 */
package com.meldatra.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.meldatra.app.model.LoginModel;
import com.meldatra.app.model.Share_Cards;
import com.meldatra.app.model.Your_Cards;

public class SessionManager {


    private SharedPreferences mPrefs;


    public SessionManager(Context context) {

        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Checks whether the user is logged in.
     *
     * @return true if the user is logged in, otherwise false
     */
    public boolean isLoggedIn() {
        return mPrefs.getBoolean(General.PREFS_IS_LOGGEND_IN, false);
    }

    /**
     * Returns the stored login details.
     *
     * @return the saved login data as a LoginModel
     */
    public LoginModel getLogin() {
        // Missing data yields "", so the result then depends on how toLoginModel handles empty
        // text.
        String json = mPrefs.getString(General.PREFS_LOGIN_DATA, "");
        return new LoginModel().toLoginModel(json);
    }

    public void saveLoginData(LoginModel object) {
        SharedPreferences.Editor editor = mPrefs.edit();
        // Stores the toString output, which must be text that toLoginModel can parse back;
        // isProfileBuild must be non-null or its toString call throws NullPointerException.
        editor.putString(General.PREFS_LOGIN_DATA, object.toString());
        editor.putBoolean(General.PREFS_IS_LOGGEND_IN, true);
        editor.putString(General.PREFS_ISPROFILEBUILD, object.isProfileBuild.toString());
        editor.apply();
    }


    public void saveCardData(Your_Cards data) {
        SharedPreferences.Editor editor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString(General.PREFS_CARD, json);
        // commit writes synchronously and blocks the caller, unlike the apply used by the other
        // setters.
        editor.commit();
    }

    public Your_Cards getCardData() {
        String data = mPrefs.getString(General.PREFS_CARD, "");
        Gson gson = new Gson();
        // Gson returns null for the empty default, so callers get null when no card was saved.
        return gson.fromJson(data, Your_Cards.class);
    }

    /*Share Card*/
    public void saveCardDataShared(Share_Cards data) {
        SharedPreferences.Editor editor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(data);
        // Shares the PREFS_CARD key with saveCardData, so the latest save of either type replaces
        // the other, and each getter parses whatever JSON is stored there.
        editor.putString(General.PREFS_CARD, json);
        editor.apply();
    }

    public Share_Cards getCardDataShared() {
        String data = mPrefs.getString(General.PREFS_CARD, "");
        Gson gson = new Gson();
        return gson.fromJson(data, Share_Cards.class);
    }

    public void clearSession() {
        // Also erases the device token and the notification and vibrate choices, which then read
        // back as their defaults.
        mPrefs.edit().clear().apply();
    }

    public void saveDeviceToken(String token) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(General.PREFS_DEVICE_TOKEN, token);
        editor.apply();
    }

    /**
     * @return device token
     */
    public String getDeviceToken() {
        return mPrefs.getString(General.PREFS_DEVICE_TOKEN, "");
    }

    public void saveUserId(String userId) {
        SharedPreferences.Editor editor = mPrefs.edit();
        // The key is the mutable General.userId string, not a final constant.
        editor.putString(General.userId, userId);
        editor.apply();
    }

    public String getUserId() {
        return mPrefs.getString(General.userId, "");
    }

    public void saveToken(String token) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(General.token, token);
        editor.apply();
    }

    public String getToken() {
        return mPrefs.getString(General.token, "");
    }


    public void vibrateWhenNotification(boolean isvibrateOrNot) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(General.PREFS_IS_VIBRATE, isvibrateOrNot);
        editor.apply();
    }

    public boolean isVibrateWhenNotification() {
        return mPrefs.getBoolean(General.PREFS_IS_VIBRATE, false);
    }

    public void enableNotification(boolean enableOrNot) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(General.PREFS_IS_ENABLE_NOTI, enableOrNot);
        editor.apply();
    }

    public boolean isEnableNotification() {
        return mPrefs.getBoolean(General.PREFS_IS_ENABLE_NOTI, false);
    }

    public void setSharedCard(boolean sharedCard) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(General.IS_SHARED_CARD, sharedCard);
        editor.apply();
    }

    public boolean isSharedCard() {
        return mPrefs.getBoolean(General.IS_SHARED_CARD, false);
    }

}
