/*
 * Shared constants for the app: preference keys, extra and message keys, numeric section codes and
 * the server base address. A few fields are mutable statics; SessionManager uses userId and token
 * as preference key names, so reassigning them changes where those values are read and written.
 */
package com.meldatra.app.utils;

import android.os.Environment;

import java.io.File;

public class General {

    public static final String appName = "Key of Life";
    public static final String IS_FROM_NOTIFICATION = "from_notification";
    public static String deviceId = "dd";
    public static String userId = "userId";
    public static String token = "token";

    public static String BASE_URL = "https://app-server.example/mobileapp/";

    /**
     * Computed once when the class loads: the external storage root plus the app name, ending in a
     * separator, e.g. "<root>/Key of Life/".
     */
    public static String tempImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + appName + File.separator;

    public static final String USER_ID = "userId";

    /*Shared Preferences*/
    public static final String PREFS_LOGIN_DATA = "login";
    public static final String PREFS_LOGIN_DETAIL = "UserDetail";
    public static final String PREFS_IS_LOGGEND_IN = "is_logged_in";
    public static final String PREFS_IS_VIBRATE = "isVibrate";
    public static final String PREFS_IS_ENABLE_NOTI = "isEnableNotification";
    public static final String PREFS_ISPROFILEBUILD = "isProfileBuild";
    public static final String PREFS_CARD = "your_card";
    public static final String IS_SHARED_CARD = "isSharedCard";


    public static final String PREFS_DEVICE_TOKEN = "device_token";


    /**
     * Several section codes share a number, for example BASIC_INFO and USER_PROFILE are both 1
     * while MEDICAL_VISIT and ALLERGIES are both 6, so a comparison against one constant also
     * matches the others with that value.
     */
    public static final int USER_PROFILE = 1;
    public static final int BASIC_INFO = 1;

    public static final int MEDICATIONS = 2;
    public static final int MEDICATION = 2;

    public static final int MEDICAL_VISITS = 3;
    public static final int MEDICAL_VISIT = 6;

    public static final int LAB_RESULTS = 4;
    public static final int ALLERGIES = 6;
    public static final int ALLERGY = 3;
    public static final int SURGERIES = 7;
    public static final int SURGERY = 4;
    public static final int USER_PROFILE_SUB = 11;

    public static final int IMMUNIZATIONS = 8;
    public static final int MEDICATION_CONDITION = 8;

    public static final int EMERGENCY_CONTACTS = 9;
    public static final int IMMUNIZATION = 5;
    public static final int MEDICAL_CONDITIONS = 5;
    public static final int EMERGENCY_CONTACT = 9;

    /**
     * The push variants are not simply the base code plus one: VACCINATIONS is 12 but
     * VACCINATIONS_PUSH is 13, and INSURANCE_CARD and INSURANCE_CARD_PUSH take the opposite
     * values.
     */
    public static final int VACCINATIONS = 12;
    public static final int VACCINATIONS_PUSH = 13;
    public static final int VET_VISIT = 14;
    public static final int VET_VISIT_PUSH = 14;
    public static final int PET_PROFILE = 10;
    public static final int INSURANCE_CARD = 13;
    public static final int INSURANCE_CARD_PUSH = 12;
    public static final int SPECIAL_DIET = 11;

    public static final int SPECIAL_DIET_PUSH = 15;
    public static final int REMOVE = 15;

    public static final int LAB_RESULT = 7;

    public static final int SHARE = 10;

    public static final String CREATED_USERID = "createduserId";
    /**
     * KEY_PUSH_USER_ID and PUSH_USER_ID hold the same key string.
     */
    public static final String KEY_PUSH_USER_ID = "pushUserId";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_NOTIFICATION = "NT";

    public static final String PUSH_TYPE_ID = "pushTypeId";
    public static final String PUSH_USER_ID = "pushUserId";
    public static final String PUSH_CARD_ID = "pushcardId";
    public static final String IS_TYPE = "is_type";

    public static final String READ_WRITE = "read_and_write";
}
