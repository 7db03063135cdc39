/*
 * Robolectric tests for medications and their reminders, driven through Activity_Medication,
 * Add_Medication, AlarmManager and NotificationManager. The main test saves a medication with a
 * daily reminder, checks the scheduled repeating alarm, fires it and follows the notification back
 * to the list. It then checks that an edit replaces the alarm and a delete cancels it. The other
 * tests cover a recycled row, the form's checks, an offline load and the camera file path after
 * the form is recreated.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.adapter.ListMedicationAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.MedicationData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedicationTest {

    @Test
    public void aRowReusedForAMedicationWithEmptyFieldsShowsNoneOfThePreviousOnesText() {
        // Builds two medications by hand so ListMedicationAdapter can be tested without a screen
        // or a network call.
        MedicationData aspirin = new MedicationData();
        aspirin.name = "Aspirin";
        aspirin.dosage = "Daily";
        aspirin.amount = "100 mg";
        MedicationData empty = new MedicationData();
        // All three fields of the second item are empty strings, which must blank the reused row.
        empty.name = empty.dosage = empty.amount = "";
        ListView list = new ListView(TestApp.context());
        ListMedicationAdapter adapter = new ListMedicationAdapter(TestApp.context(), new ArrayList<>(Arrays.asList(aspirin, empty)), false, 0, 1, false);
        View row = adapter.getView(1, adapter.getView(0, null, list), list); // the ListView recycles Aspirin's row
        assertEquals("", TestApp.text(row, R.id.txt_name));
        assertEquals("", TestApp.text(row, R.id.txt_dosage));
        assertEquals("", TestApp.text(row, R.id.txt_amount));
    }

    @Test
    public void aMedicationWithADailyReminderRemindsAndIsEditedAndDeleted() throws Exception {
        // the reminder's sound: MediaPlayer.create answers null under Robolectric without a media info
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity_Medication list = TestApp.option(TestApp.dashboard(TestApp.loggedInWithCard()), R.id.btn_madications, Activity_Medication.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_Medication add = TestApp.next(list, Add_Medication.class);
        TestApp.type(add, R.id.txt_mname, "Ibuprofen");
        TestApp.type(add, R.id.txt_mtype, "Dr. Hale");
        TestApp.type(add, R.id.txt_mpharmacy, "Main St Pharmacy");
        TestApp.type(add, R.id.txt_mdosage, "200 mg");
        TestApp.type(add, R.id.txt_mamount, "1 tablet");
        TestApp.type(add, R.id.txt_mcount, "30");
        TestApp.type(add, R.id.txt_mnote, "After meals");
        TestApp.tap(add.findViewById(R.id.reminder));
        // The first option of the reminder dialog is followed by a time pick, which gives the
        // daily entry shown as D- 08:30 AM.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvFirstOption).performClick();
        TestApp.pickTime(8, 30);
        // The time 8:30 is shown in 12-hour form with a leading zero and AM, after the D- prefix.
        assertEquals("D- 08:30 AM", reminders(add).get(0));
        TestApp.choosePhotoWithoutItsFile(add, add.findViewById(R.id.photo));
        TestApp.tap(add.findViewById(R.id.txt_save));
        // The save with every field, one reminder and one photo ends in the medication success
        // dialog.
        assertEquals(add.getString(R.string.successMedication), TestApp.dialogMessage());

        // a daily alarm at 08:30 to MyBroadcastReceiver
        AlarmManager alarmManager = add.getSystemService(AlarmManager.class);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // One reminder gives exactly one scheduled alarm.
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        // The alarm repeats once a day, at 08:30 local time.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The first trigger lies in the future, so an 08:30 already past today must move to the
        // next day.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The alarm's PendingIntent is aimed at MyBroadcastReceiver.
        assertEquals(MyBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        TestApp.confirm();
        // Confirming the success dialog finishes the form.
        assertTrue(add.isFinishing());

        // it fires: a notification with the medication's name, which opens Activity_Medication
        shadowOf(alarmManager).fireAlarm(alarm);
        // The notification is posted from work started by the alarm, so the test waits until one
        // is posted.
        TestApp.waitUntil(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Ibuprofen", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull("Android 8+ shows a notification only on an existing channel",
                notifications().getNotificationChannel(notification.getChannelId()));
        // Tapping the notification must open Activity_Medication, which the test then starts with
        // that same intent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Activity_Medication.class.getName(), opens.getComponent().getClassName());
        Activity_Medication reminded = TestApp.open(Activity_Medication.class, opens);

        ListView rows = reminded.findViewById(R.id.lst_result);
        View row = TestApp.row(rows, 0);
        assertEquals(1, rows.getCount());
        assertEquals("Ibuprofen", TestApp.text(row, R.id.txt_name));
        assertEquals("200 mg", TestApp.text(row, R.id.txt_dosage));
        assertEquals("1 tablet", TestApp.text(row, R.id.txt_amount));
        // The row shows one thumbnail in llimggetphoto, for the one saved photo.
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.llimggetphoto)).getChildCount());

        // opened from its row and edited: the reminder comes back, its alarm is replaced, not added
        row.findViewById(R.id.txt_edit).performClick();
        Add_Medication edit = TestApp.next(reminded, Add_Medication.class);
        assertEquals("Ibuprofen", TestApp.text(edit, R.id.txt_mname));
        assertEquals("Main St Pharmacy", TestApp.text(edit, R.id.txt_mpharmacy));
        // Opening the saved medication brings the reminder back in the same D- 08:30 AM form.
        assertEquals("D- 08:30 AM", reminders(edit).get(0));
        TestApp.tap(edit.findViewById(R.id.txtEdit));
        TestApp.type(edit, R.id.txt_mdosage, "400 mg");
        TestApp.tap(edit.findViewById(R.id.txt_save));
        TestApp.waitUntil(edit::isFinishing);
        // After the edit there is still one alarm, so saving replaced the old alarm instead of
        // adding another.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        TestApp.returnTo(reminded);
        assertEquals("400 mg", TestApp.text(TestApp.row(rows, 0), R.id.txt_dosage));

        // deleted after its confirmation: its alarm is cancelled and the list is empty
        TestApp.row(rows, 0).findViewById(R.id.txt_edit).performClick();
        Add_Medication delete = TestApp.next(reminded, Add_Medication.class);
        TestApp.tap(delete.findViewById(R.id.txtEdit));
        TestApp.tap(delete.findViewById(R.id.btndel));
        assertEquals(delete.getString(R.string.confrmdelet), TestApp.dialogMessage());
        TestApp.confirm();
        TestApp.waitUntil(delete::isFinishing);
        // Deleting the medication cancels its alarm, leaving none scheduled.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        TestApp.returnTo(reminded);
        TestApp.settled();
        assertEquals(0, rows.getCount());
        assertEquals(View.VISIBLE, reminded.findViewById(R.id.llNoData).getVisibility());
    }

    @Test
    public void addMedicationRefusesAnEmptyNameAndAReminderStartingInThePast() {
        // Built without any login, since these checks stop before anything is sent.
        Add_Medication add = Robolectric.buildActivity(Add_Medication.class).setup().get();
        TestApp.tap(add.findViewById(R.id.txt_save));
        assertEquals(add.getString(R.string.name), TestApp.dialogMessage());

        TestApp.tap(add.findViewById(R.id.reminder));
        // The second option of the reminder dialog asks for a date first.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSecondOption).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday's date is refused with the valid_date message.
        TestApp.pickDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        assertEquals(add.getString(R.string.valid_date), TestApp.dialogMessage());
        // The refused date adds no reminder to the list.
        assertTrue(reminders(add).isEmpty());
    }

    private static NotificationManager notifications() {
        // The app's NotificationManager, used both to read the posted notifications and to look up
        // their channel.
        return TestApp.context().getSystemService(NotificationManager.class);
    }

    /** The reminders the screen shows under Add reminder. */
    private static List<String> reminders(Add_Medication screen) {
        RecyclerView times = screen.findViewById(R.id.addtime);
        // Waits until every item of the adapter is laid out as a child, so the loop below reads
        // all reminders.
        TestApp.waitUntil(() -> times.getChildCount() == times.getAdapter().getItemCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < times.getChildCount(); i++) {
            shown.add(TestApp.text(times.getChildAt(i), R.id.txt_tt));
        }
        return shown;
    }

    @Test
    public void aFailedLoadOfTheListSaysWhy() throws Exception {
        PersonDashboardActivity dashboard = TestApp.dashboard(TestApp.loggedInWithCard());
        // The network is cut before the list opens, so its first load fails.
        TestApp.offline();
        Activity_Medication list = TestApp.option(dashboard, R.id.btn_madications, Activity_Medication.class);
        TestApp.settled();
        // The failed load shows the no-internet toast, and the list shows llNoData instead of
        // rows.
        assertEquals(list.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoData).getVisibility());
    }

    @Test
    public void theMedicationFormKeepsItsCameraFileAcrossRecreation() throws Exception {
        TestApp.loggedInWithCard();
        Add_Medication add = TestApp.open(Add_Medication.class, new Intent(TestApp.context(), Add_Medication.class));
        Intent crop = TestApp.photoAfterRecreate(add, add.findViewById(R.id.photo));
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // The image path given to CropImage sits directly in the app's getFilesDir, even after the
        // form was recreated.
        assertEquals(add.getFilesDir(), new File(crop.getStringExtra("image-path")).getParentFile());
    }
}
