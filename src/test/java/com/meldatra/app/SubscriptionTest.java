/*
 * Drives the share option of an own card to the subscription screen and starts a purchase under
 * Robolectric, where the billing client never connects. The test checks that the screen stays open
 * and starts nothing, and that the backend still reports the user's subscription as expired.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.meldatra.app.model.SubscriptionData;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.Soap;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Test
    public void sharingUnpaidOpensTheSubscriptionWhosePurchaseNeverCompletesHere() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        // option flips the dashboard card, taps Share and waits for ShareSubscribeActivity to be
        // started, then opens it.
        ShareSubscribeActivity subscribe = TestApp.option(TestApp.dashboard(card), R.id.btnShare, ShareSubscribeActivity.class);
        subscribe.findViewById(R.id.btnGet).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advances the main looper five simulated seconds so delayed work posted by the purchase
        // flow has its chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertFalse(subscribe.billingClient.isReady());
        assertFalse(subscribe.isFinishing());
        assertNull(shadowOf(subscribe).getNextStartedActivity());
        // The backend is asked directly; isExpired 1 shows no purchase was recorded for this user.
        SubscriptionData data = (SubscriptionData) Soap.checkUserSubscription(String.valueOf(card.userId), TestApp.context()).o;
        assertEquals(1, data.isExpired);
    }
}
