/*
 * Handles a medication alarm broadcast: it plays a raw sound, then posts a notification that shows
 * the medication name from the extras and opens Activity_Medication when tapped. The "id" string
 * extra serves as both the notification id and the PendingIntent request code. Alarms with
 * different ids therefore get separate notifications, while a repeat of the same id replaces the
 * earlier one.
 */
package com.meldatra.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class MyBroadcastReceiver extends BroadcastReceiver {

    int notificationId = 1;

    MediaPlayer mp;

    @Override
    synchronized public void onReceive(Context context, Intent intent) {

        mp = MediaPlayer.create(context, R.raw.alrm);
        mp.start();
        // The "id" extra must be a decimal string, since Integer.parseInt throws
        // NumberFormatException otherwise.
        notificationId = Integer.parseInt(intent.getStringExtra("id"));
        String name= (String) intent.getExtras().get("Medication_name");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8+ posts only on a channel, as MyFirebaseMessagingService does
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("channelId", "App notification", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channelId");
        Intent i = new Intent(context, Activity_Medication.class);
        // If Activity_Medication is already in the task, the activities above it are cleared and
        // the existing instance receives the intent instead of a new one being created.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT reuses the pending intent for this request code and updates its
        // extras.
        PendingIntent pi = PendingIntent.getActivity(context, notificationId,i,PendingIntent.FLAG_UPDATE_CURRENT);
        // The second setContentText replaces the first, so the text shown is the medication name;
        // auto-cancel removes the notification when it is tapped.
        Notification notification = builder.setContentTitle("Key Of Life").setContentText("Medication Name").
                setContentText(name).setAutoCancel(true).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pi).build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

         notificationManager.notify(notificationId, notification);
        Log.e("not_nunot_nu","not_nu :"+notificationId);
        ++notificationId;

    }
}
