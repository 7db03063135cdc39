/*
 * Receives Firebase Cloud Messaging callbacks. Each new registration token is stored and passed
 * on, and each incoming message becomes a system notification. onMessageReceived copies the data
 * payload into instance fields and takes the title and body from the notification payload, then
 * calls sendNotification, which reads those fields back. sendNotification picks the screen to open
 * from the "NT" number and adds the non-empty fields to its intent as extras. It then posts the
 * notification on a channel chosen by the vibrate preference in SessionManager.
 */
package com.meldatra.app.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meldatra.app.ActivityCardAll;
import com.meldatra.app.Activity_Alergy;
import com.meldatra.app.Activity_EmergencyContact;
import com.meldatra.app.Activity_Immunization;
import com.meldatra.app.Activity_MedicalCondition;
import com.meldatra.app.Activity_Medication;
import com.meldatra.app.Activity_Special_Diet;
import com.meldatra.app.Activity_Surgery;
import com.meldatra.app.Activity_Vaccinations;
import com.meldatra.app.Activity_Vet_Visit;
import com.meldatra.app.Add_Insurance_Card;
import com.meldatra.app.Lab_results_Activity;
import com.meldatra.app.MedicalVisit_Activity;
import com.meldatra.app.PersonBasicInformation_Activity;
import com.meldatra.app.Pet_BasicInformation_Activity;
import com.meldatra.app.R;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Filled by onMessageReceived and read by sendNotification, which adds only the non-empty ones
     * to the intent as extras.
     */
    private String userId = "";
    String read_and_write="";
    String createduserId="";
    String pushTypeId="";
    String pushUserId="";
    String pushcardId="";
    String is_type="";
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        new SessionManager(getApplicationContext()).saveDeviceToken(token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);

        Log.e("Device token", "From session --> " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Message notification payload: " + remoteMessage.getNotification());
        int nt = 0;
        String title = getString(R.string.app_name);

        if(remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            try {
                // The data map is wrapped in a JSONObject so each key can be read with getString.
                // Every key below except pushUserId must be present: a missing one throws
                // JSONException, the catch logs it, and the keys after it are not read. "NT"
                // arrives as a string, so "5" becomes 5.
                JSONObject json = new JSONObject(remoteMessage.getData());
                nt = Integer.parseInt(json.getString("NT"));

                read_and_write=json.getString("read_and_write");
                createduserId=json.getString("createduserId");
                pushTypeId=json.getString("pushTypeId");
                pushcardId=json.getString("pushcardId");
                is_type=json.getString("is_type");

                // pushUserId may be absent or JSON null; either way userId becomes "" and no
                // userId extra is added later.
                if (!json.isNull("pushUserId"))
                    userId = json.getString("pushUserId");
                else
                    userId = "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String body = "";
        if (notification != null) {
            body = remoteMessage.getNotification().getBody();
            title = remoteMessage.getNotification().getTitle();
        }

        // Both payloads are handled before this call because sendNotification reads the fields set
        // above.
        sendNotification(nt, body, title);
    }

    private void sendNotification(int nt, String body, String title) {

        // The "NT" value of the payload selects the screen that the notification opens
        Intent intent = null;
        // An nt equal to General.USER_PROFILE_SUB falls through to the USER_PROFILE case and opens
        // PersonBasicInformation_Activity. A value matching no case opens ActivityCardAll, so
        // intent is never null after the switch.
        switch (nt) {
            case General.MEDICATION:
                intent = new Intent(this, Activity_Medication.class);
                break;
            case General.ALLERGY:
                intent = new Intent(this, Activity_Alergy.class);
                break;
            case General.MEDICATION_CONDITION:
                intent = new Intent(this, Activity_MedicalCondition.class);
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
            case General.EMERGENCY_CONTACT:
                intent = new Intent(this, Activity_EmergencyContact.class);
                break;
            case General.USER_PROFILE:
            case General.USER_PROFILE_SUB:
                intent = new Intent(this, PersonBasicInformation_Activity.class);
                break;
            case General.PET_PROFILE:
                intent = new Intent(this, Pet_BasicInformation_Activity.class);
                break;
            case General.INSURANCE_CARD_PUSH:
                intent = new Intent(this, Add_Insurance_Card.class);
                break;

            case General.VET_VISIT_PUSH:
                intent = new Intent(this, Activity_Vet_Visit.class);
                break;
            case General.VACCINATIONS_PUSH:
                intent = new Intent(this, Activity_Vaccinations.class);
                break;
            case General.SPECIAL_DIET_PUSH:
                intent = new Intent(this, Activity_Special_Diet.class);
                break;

            default:
                intent = new Intent(this, ActivityCardAll.class);
                break;
        }

        // The target activity can read from_notification to tell this launch apart. Each extra
        // below is added only when non-empty, so an empty field arrives as a missing extra rather
        // than "".
        intent.putExtra("from_notification", true);
        if (!TextUtils.isEmpty(userId))
            intent.putExtra(General.userId, userId);

        if (!TextUtils.isEmpty(pushcardId))
            intent.putExtra("pushcardId", pushcardId);

        if (!TextUtils.isEmpty(pushTypeId))
            intent.putExtra("pushTypeId", pushTypeId);

        if (!TextUtils.isEmpty(is_type))
            intent.putExtra("is_type", is_type);

        if(!TextUtils.isEmpty(createduserId))
            intent.putExtra("createduserId", createduserId);

        if(!TextUtils.isEmpty(read_and_write))
            intent.putExtra("read_and_write", read_and_write);

        // Both clear flags ask that the activities already in the task be cleared when the chosen
        // screen opens, rather than stacking it on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // a request code for each notification, or a newer one's extras replace those of the older ones
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 the channel vibrates, not the notification: one channel for each vibrate setting
        SessionManager session = new SessionManager(getApplicationContext());
        // With vibrate on, the channel is "channelIdVibrate" with a pattern of a one-second wait
        // and then one second of vibration. With vibrate off, it is "channelId" with no pattern.
        // Creating a channel that already exists only updates its name and description, so a
        // channel keeps the vibration it was first made with.
        String channelId = session.isVibrateWhenNotification() ? "channelIdVibrate" : "channelId";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "App notification", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setVibrationPattern(session.isVibrateWhenNotification() ? new long[]{1000, 1000} : null);
            notificationChannel.setDescription("Give priority to notification");
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(title))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body))
                .setAutoCancel(true);

        // From Android 6, the launcher icon is replaced by ic_launcher_noti as the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setSmallIcon(R.mipmap.ic_launcher_noti);
        }

        // This vibration matters only below Android 8; from Android 8 the channel's pattern
        // decides.
        if (session.isVibrateWhenNotification()) {
            builder.setVibrate(new long[]{1000, 1000});
        }

        // Using the current time as the id gives each message its own notification rather than
        // replacing the previous one; the long is cut to its low 32 bits.
        if (notificationManager != null)
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

}
