/*
 * Launch screen that stores the device's Android ID in default SharedPreferences, refreshes the
 * saved Firebase token, and after a 3-second delay routes the user. A user who is not logged in,
 * or whose login record has isProfileBuild other than "1", goes to Home_Activity. Otherwise
 * sendNotification opens the screen named by the "NT" extra of the launching Intent and forwards
 * the push extras, or opens ActivityCardAll when there is no such extra. openScreen routes with a
 * smaller table and forwards only the pushUserId extra.
 */
package com.meldatra.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.SessionManager;

public class Splash_Activity extends BaseActivity {
    private Handler handler;
    private Runnable runnable;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    String androidId;
    String str;
    public SessionManager sessionManager;
    Object value;
    int notificationId = 0;
    /**
     * Filled from the launching Intent's push extras in sendNotification and forwarded to the
     * chosen screen when non-empty.
     */
    private String userId = "";
    /**
     * Push extras copied in sendNotification; each starts empty so a screen opened without a push
     * gets none of them.
     */
    String read_and_write = "", createduserId = "", pushTypeId = "", pushUserId = "", pushcardId = "", is_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Concatenating with "" turns a null ANDROID_ID into the text "null" instead of a null
        // reference.
        androidId = "" + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String rawAndroidId = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putString(General.deviceId, androidId);
        // commit() writes synchronously, so the ID is stored before the rest of onCreate runs.
        prefs.commit();
        Log.e("s", rawAndroidId);
        Log.e("uu", androidId);
        // The Firebase token is saved only when it differs from the stored one.
        if (!mSessionManager.getDeviceToken().equals(FirebaseInstanceId.getInstance().getToken())) {
            mSessionManager.saveDeviceToken(FirebaseInstanceId.getInstance().getToken());
        }
        setContentView(R.layout.splash_activity);
        // The routing happens inside the delayed Runnable, so the splash layout stays visible for
        // 3000 ms first.
        Handler handler = new Handler();

        // open the next screen after 3 seconds
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (!mSessionManager.isLoggedIn()) {

                    // user is not logged in, go to the home screen
                    Intent i = new Intent(Splash_Activity.this,
                            Home_Activity.class);
                    startActivity(i);

                    // close the splash screen so the user won't come
                    // back when pressing the back key
                    finish();

                } else {

                    // Logged-in users reach the push routing only when isProfileBuild is "1"; any
                    // other value goes to Home_Activity.
                    if (mSessionManager.getLogin().isProfileBuild.equals("1")) {
                        sendNotification();
                    } else {
                        Intent intent = new Intent(Splash_Activity.this, Home_Activity.class);
                        startActivity(intent);
                        finish();
                    }


                }
            }

        }, 3000);

    }

    /**
     * Routes a launch that came from a push: the "NT" extra, a numeric string, selects the target
     * screen, and the other push extras are copied to fields and forwarded when non-empty. Without
     * extras or without "NT" it opens ActivityCardAll instead, and finish() runs only in the push
     * branch.
     */
    private void sendNotification() {

        Intent intent = null;
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            Object notificationTypeExtra = this.getIntent().getExtras().get("NT");
            if (notificationTypeExtra != null) {
                // The cast needs NT to be a String, and parseInt throws NumberFormatException if
                // that String is not a whole number.
                int notificationType = Integer.parseInt((String) this.getIntent().getExtras().get("NT"));
                userId = (String) this.getIntent().getExtras().get("pushUserId");


                read_and_write = (String) this.getIntent().getExtras().get("read_and_write");
                createduserId = (String) this.getIntent().getExtras().get("createduserId");
                pushTypeId = (String) this.getIntent().getExtras().get("pushTypeId");
                pushcardId = (String) this.getIntent().getExtras().get("pushcardId");
                is_type = (String) this.getIntent().getExtras().get("is_type");
                // USER_PROFILE and USER_PROFILE_SUB share one target, and unknown types fall back
                // to ActivityCardAll, so every case assigns intent before it is used below.
                switch (notificationType) {
                    case General.USER_PROFILE:
                    case General.USER_PROFILE_SUB:
                        intent = new Intent(this, PersonBasicInformation_Activity.class);
                        break;
                    case General.MEDICATION:
                        intent = new Intent(this, Activity_Medication.class);
                        break;
                    case General.ALLERGY:
                        intent = new Intent(this, Activity_Alergy.class);
                        break;
                    case General.SURGERY:
                        intent = new Intent(this, Activity_Surgery.class);
                        break;
                    case General.IMMUNIZATION:
                        intent = new Intent(this, Activity_Immunization.class);
                        break;
                    case General.MEDICAL_VISIT:
                        intent = new Intent(this, MedicalVisit_Activity.class);
                        break;
                    case General.LAB_RESULT:
                        intent = new Intent(this, Lab_results_Activity.class);
                        break;
                    case General.MEDICATION_CONDITION:
                        intent = new Intent(this, Activity_MedicalCondition.class);
                        break;
                    case General.EMERGENCY_CONTACT:
                        intent = new Intent(this, Activity_EmergencyContact.class);
                        break;
                    case General.PET_PROFILE:
                        intent = new Intent(this, Pet_BasicInformation_Activity.class);
                        break;
                    case General.INSURANCE_CARD_PUSH:
                        intent = new Intent(this, Add_Insurance_Card.class);
                        break;
                    case General.VACCINATIONS_PUSH:
                        intent = new Intent(this, Activity_Vaccinations.class);
                        break;
                    case General.VET_VISIT_PUSH:
                        intent = new Intent(this, Activity_Vet_Visit.class);
                        break;
                    case General.SPECIAL_DIET_PUSH:
                        intent = new Intent(this, Activity_Special_Diet.class);
                        break;
                    default:
                        intent = new Intent(this, ActivityCardAll.class);
                        break;
                }

                // Marks the launch as push-driven for the target screen.
                intent.putExtra("from_notification", true);
                if (!TextUtils.isEmpty(userId)) {
                    intent.putExtra(General.userId, userId);
                }
                if (!TextUtils.isEmpty(String.valueOf(pushcardId))) {
                    intent.putExtra("pushcardId", pushcardId);
                }
                if (!TextUtils.isEmpty(pushTypeId)) {
                    intent.putExtra("pushTypeId", pushTypeId);
                }
                if (!TextUtils.isEmpty(is_type)) {
                    intent.putExtra("is_type", is_type);
                }
                if (!TextUtils.isEmpty(createduserId)) {
                    intent.putExtra("createduserId", createduserId);
                }
                if (!TextUtils.isEmpty(read_and_write)) {
                    intent.putExtra("read_and_write", read_and_write);
                }

                // CLEAR_TOP with SINGLE_TOP means an existing instance of the target in the task
                // is reused: activities above it are cleared and it receives the Intent through
                // onNewIntent instead of being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // The splash finishes here so Back does not return to it.
                finish();

            } else {
                ActivityCardAll.startActivity(this);
            }
        } else {
            ActivityCardAll.startActivity(this);
        }


    }


    /**
     * Routes by the same "NT" extra with fewer mapped types: USER_PROFILE goes to ActivityCardAll,
     * only pushUserId is forwarded, and this screen is not finished afterwards.
     */
    private void openScreen() {
        Intent intent = null;
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            Object notificationTypeExtra = this.getIntent().getExtras().get("NT");
            if (notificationTypeExtra != null) {
                // Same String cast and parseInt rules as in sendNotification.
                int notificationType = Integer.parseInt((String) this.getIntent().getExtras().get("NT"));
                String userContactId = (String) this.getIntent().getExtras().get("pushUserId");

                switch (notificationType) {
                    case General.USER_PROFILE:
                        intent = new Intent(this, ActivityCardAll.class);
                        break;
                    case General.MEDICATION:
                        intent = new Intent(this, Activity_Medication.class);
                        break;
                    case General.ALLERGY:
                        intent = new Intent(this, Activity_Alergy.class);
                        break;
                    case General.SURGERY:
                        intent = new Intent(this, Activity_Surgery.class);
                        break;
                    case General.IMMUNIZATION:
                        intent = new Intent(this, Activity_Immunization.class);
                        break;
                    case General.MEDICAL_VISIT:
                        intent = new Intent(this, MedicalVisit_Activity.class);
                        break;
                    case General.LAB_RESULT:
                        intent = new Intent(this, Lab_results_Activity.class);
                        break;
                    case General.MEDICATION_CONDITION:
                        intent = new Intent(this, Activity_MedicalCondition.class);
                        break;
                    case General.EMERGENCY_CONTACT:
                        intent = new Intent(this, Activity_EmergencyContact.class);
                        break;
                    default:
                        intent = new Intent(this, ActivityCardAll.class);
                        break;
                }

                // pushUserId is forwarded under General.userId even when it is null.
                intent.putExtra(General.userId, userContactId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            } else {
                ActivityCardAll.startActivity(this);
            }
        } else {
            ActivityCardAll.startActivity(this);
        }


    }
}
