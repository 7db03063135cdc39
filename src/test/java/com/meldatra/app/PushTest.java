/*
 * Exercises the push path of MyFirebaseMessagingService. A data map built by push is delivered to
 * a fresh service, and the single notification it posts is checked for its title, its channel's
 * vibration and its content intent. The same map is then replayed as launcher extras to confirm
 * that the splash routing agrees. SCREENS gives the screen each NT must open, and assertRoutes
 * checks the target class and every extra carried across. A tray tap made before TestApp.login
 * opens Home_Activity, so the routing checks log in first.
 */
package com.meldatra.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.meldatra.app.fcm.MyFirebaseMessagingService;
import com.meldatra.app.model.AlergyData;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.SessionManager;
import com.meldatra.app.utils.Soap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** The screen each NT opens, from the service's switch and Splash_Activity's. */
    private static final Class<?>[] SCREENS = {null, PersonBasicInformation_Activity.class, Activity_Medication.class,
            Activity_Alergy.class, Activity_Surgery.class, Activity_Immunization.class, MedicalVisit_Activity.class,
            Lab_results_Activity.class, Activity_MedicalCondition.class, Activity_EmergencyContact.class,
            Pet_BasicInformation_Activity.class, PersonBasicInformation_Activity.class, Add_Insurance_Card.class,
            Activity_Vaccinations.class, Activity_Vet_Visit.class, Activity_Special_Diet.class};
    /**
     * Used to switch vibration on and to read the device token the service stores.
     */
    private final SessionManager session = new SessionManager(TestApp.context());

    /** The data a push carries about the card it is about: every key the service reads. */
    private static Map<String, String> push(int nt, Your_Cards card) {
        // Every value is a string, as RemoteMessage data is a string map. The card's userId fills
        // both the pushing and the creating user, and pushTypeId and is_type are both "0".
        Map<String, String> data = new LinkedHashMap<>();
        data.put("NT", String.valueOf(nt));
        data.put("pushUserId", String.valueOf(card.userId));
        data.put("createduserId", String.valueOf(card.userId));
        data.put("pushTypeId", "0");
        data.put("pushcardId", String.valueOf(card.cardid));
        data.put("is_type", "0");
        data.put("read_and_write", "1");
        return data;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) TestApp.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A new service receives the push; answers the notification it posts, the only one in the tray. */
    private static Notification receive(Map<String, String> data) {
        TestApp.firebase();
        // Clearing the tray first makes the size check of 1 count only this push.
        notifications().cancelAll();
        // The service is built and created through Robolectric, so its onCreate runs before the
        // message arrives.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The sender string is arbitrary; the assertions only look at the data map and what is
        // posted.
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com").setData(data).build());
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** The vibration pattern of the notification's channel (from Android 8 the channel vibrates), or null. */
    private static long[] vibration(Notification shown) {
        NotificationChannel channel = notifications().getNotificationChannel(shown.getChannelId());
        // A channel set not to vibrate yields null, which is what the loop test asserts when
        // vibration was never switched on.
        return channel.shouldVibrate() ? channel.getVibrationPattern() : null;
    }

    /** The intent a tray push hands the launcher screen: its data as extras. */
    private static Intent trayTap(Map<String, String> data) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Each data entry becomes a string extra of the same name, as the launcher screen receives
        // it when the tray itself shows the push.
        data.forEach(intent::putExtra);
        return intent;
    }

    private static void assertRoutes(Class<?> screen, Map<String, String> data, Intent intent) {
        // The NT is the failure message, so a mismatch inside the loop names the value that
        // failed.
        assertEquals(data.get("NT"), screen.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("from_notification", false));
        // The pushing user arrives under the General.userId key, while the other five keys keep
        // their push names.
        assertEquals(data.get("pushUserId"), intent.getStringExtra(General.userId));
        for (String key : new String[]{"pushcardId", "pushTypeId", "is_type", "createduserId", "read_and_write"}) {
            assertEquals(key, data.get(key), intent.getStringExtra(key));
        }
    }

    @Test
    public void aPushIsShownWithVibrationAndItsTapOpensTheAllergiesOfTheCard() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        TestApp.login(card.email);
        // An allergy is stored on the card first, so the list opened by the push has one known row
        // to compare.
        assertFalse(Soap.apiAlergyResult(String.valueOf(card.cardid), "0", String.valueOf(card.userId), "", "0", "",
                "Peanuts", "", "", "", new ArrayList<>(), new ArrayList<>(), TestApp.context()).error);
        session.vibrateWhenNotification(true);
        TestApp.firebase();
        // onNewToken must persist the token in the session, as the next line reads it back.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("device-token-1");
        assertEquals("device-token-1", session.getDeviceToken());

        Map<String, String> data = push(3, card);
        Notification shown = receive(data);
        assertEquals(TestApp.context().getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        // With vibration switched on, the channel's pattern must be exactly two entries of 1000.
        assertArrayEquals(new long[]{1000, 1000}, vibration(shown));
        // getSavedIntent reads the intent wrapped by the PendingIntent without firing it.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertRoutes(Activity_Alergy.class, data, opens);
        assertEquals("Peanuts", firstAllergy(TestApp.open(Activity_Alergy.class, opens)));

        // The second route goes through starting the app with the tray extras, and it must end on
        // the same allergy list.
        Activity tapped = TestApp.startApp(trayTap(data));
        assertRoutes(Activity_Alergy.class, data, tapped.getIntent());
        assertEquals("Peanuts", firstAllergy((Activity_Alergy) tapped));
    }

    private static String firstAllergy(Activity_Alergy screen) {
        ListView rows = screen.findViewById(R.id.lst_alergy_result);
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 1);
        return ((AlergyData) rows.getAdapter().getItem(0)).name;
    }

    @Test
    public void eachNtOpensItsScreenFromTheServiceAndFromSplashWithoutVibrationWhenItIsOff() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        TestApp.login(card.email);
        // Vibration is never switched on in this test, so every channel must report none.
        for (int nt = 1; nt <= 15; nt++) {
            Map<String, String> data = push(nt, card);
            Notification shown = receive(data);
            assertNull(vibration(shown));
            assertRoutes(SCREENS[nt], data, shadowOf(shown.contentIntent).getSavedIntent());
            // splash answers the intent the splash screen forwards, which must match the
            // notification's target for the same NT.
            assertRoutes(SCREENS[nt], data, TestApp.splash(trayTap(data)));
        }
    }

    @Test
    public void anUnknownNtOpensTheCardsAndATrayTapBeforeTheProfileIsBuiltOpensHome() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        Map<String, String> data = push(99, card);
        // Before login, the same push makes the splash screen go to Home_Activity rather than any
        // card screen.
        assertEquals(Home_Activity.class.getName(), TestApp.splash(trayTap(data)).getComponent().getClassName());

        TestApp.login(card.email);
        // After login, the unknown NT 99 falls through to ActivityCardAll, still carrying every
        // extra.
        assertRoutes(ActivityCardAll.class, data, shadowOf(receive(data).contentIntent).getSavedIntent());
        assertRoutes(ActivityCardAll.class, data, TestApp.splash(trayTap(data)));
    }

    @Test
    public void twoPushesKeepTheirOwnCardsAndOneWithoutAUserCarriesNone() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        // This creates a second profile for the same user, which is why the next line takes entry
        // 1 of the card list.
        assertFalse(Soap.apiProfile(String.valueOf(card.userId), "Max", "Lee", "2015-06-09", "MALE", "SINGLE", "", null, "",
                "", "", "", "TODDLER", TestApp.context()).error);
        Your_Cards max = TestApp.cards().get(1);
        TestApp.firebase();
        notifications().cancelAll();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Both pushes go to one service instance, so the test shows whether the second post
        // disturbs the first notification's intent.
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com").setData(push(3, card)).build());
        Notification first = shadowOf(notifications()).getAllNotifications().get(0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next push comes later
        Map<String, String> data = push(3, max);
        // Dropping pushUserId shows what a push without a user produces.
        data.remove("pushUserId");
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com").setData(data).build());
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(2, posted.size());
        // The tray's order is not relied on: whichever notification is not first, by identity, is
        // the second.
        Notification second = posted.get(posted.get(0) == first ? 1 : 0);
        // The first notification must still point at the first card after the second is posted, so
        // each keeps its own intent.
        assertEquals(String.valueOf(card.cardid), shadowOf(first.contentIntent).getSavedIntent().getStringExtra("pushcardId"));
        Intent opens = shadowOf(second.contentIntent).getSavedIntent();
        assertEquals(String.valueOf(max.cardid), opens.getStringExtra("pushcardId"));
        // With no pushUserId in the data, the opened intent carries no user id extra.
        assertNull(opens.getStringExtra(General.userId));
    }
}
