/*
 * Robolectric tests of the login screen: a wrong and then a right password, what the login writes
 * to the log, and a login still running while the screen is recreated. Each test first creates a
 * user with a card through TestApp, keeps its email and clears the session, so the login starts
 * from a logged-out state.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneOpensTheCards() throws Exception {
        String email = TestApp.loggedInWithCard().email;
        SessionManager session = new SessionManager(TestApp.context());
        session.clearSession();

        // Launches the app's main entry from a cleared session and taps its btnLogin to reach
        // Login_Activity.
        Activity home = TestApp.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.btnLogin).performClick();
        Login_Activity login = TestApp.next(home, Login_Activity.class);
        ((EditText) login.findViewById(R.id.edit_Email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_Password)).setText("wrong-one");
        login.findViewById(R.id.btnLogin).performClick();
        // The dialog shows the message text the server sent back for the bad password.
        assertEquals("Invalid email or password", TestApp.dialogMessage());

        ((EditText) login.findViewById(R.id.edit_Password)).setText(TestApp.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        ActivityCardAll cards = TestApp.next(login, ActivityCardAll.class);
        // A successful login stores the session. The user id and token it keeps separately must
        // match those in the stored login.
        assertTrue(session.isLoggedIn());
        assertEquals("1", session.getLogin().isProfileBuild);
        assertEquals(session.getLogin().userId, session.getUserId());
        assertEquals(session.getLogin().token, session.getToken());

        // the card list's call carries the token in Appkey: the stand-in answers with the own card
        RecyclerView stack = cards.findViewById(R.id.card_stack_view);
        // The card list loads after the login, so the test waits until the adapter has one card
        // and that card is laid out as a child.
        TestApp.waitUntil(() -> stack.getAdapter().getItemCount() == 1 && stack.getChildCount() == 1);
        assertEquals("Ann", ((TextView) stack.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void aLoginThroughTheScreensWritesNoTokenOrProfileToTheLog() throws Exception {
        String email = TestApp.loggedInWithCard().email;
        SessionManager session = new SessionManager(TestApp.context());
        session.clearSession();
        // Clears earlier log output so only this login's messages are checked.
        ShadowLog.clear();

        Activity home = TestApp.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.btnLogin).performClick();
        Login_Activity login = TestApp.next(home, Login_Activity.class);
        ((EditText) login.findViewById(R.id.edit_Email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_Password)).setText(TestApp.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        TestApp.waitForCards(TestApp.next(login, ActivityCardAll.class), 1);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            String msg = String.valueOf(item.msg);
            // No log message may contain the session token or the profile value 1990-04-02.
            assertFalse(msg, msg.contains(session.getToken()) || msg.contains("1990-04-02"));
        }
    }

    @Test
    public void aLoginRunningWhileTheScreenIsRotatedLeavesNoDialogAndStillOpensTheCards() throws Exception {
        String email = TestApp.loggedInWithCard().email;
        new SessionManager(TestApp.context()).clearSession();
        ActivityController<Login_Activity> controller = Robolectric.buildActivity(Login_Activity.class).setup();
        Login_Activity login = controller.get();
        ((EditText) login.findViewById(R.id.edit_Email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_Password)).setText("wrong-one");
        // beforeResults performs the tap and runs the second block before the login's results
        // arrive. That block recreates the activity in the middle of the request and returns the
        // loading dialog.
        Dialog loading = TestApp.beforeResults(() -> login.findViewById(R.id.btnLogin).performClick(), () -> {
            controller.recreate();
            return ShadowDialog.getLatestDialog();
        });
        // The loading dialog has been dismissed even though its activity was destroyed.
        assertFalse(loading.isShowing());
        assertSame(loading, ShadowDialog.getLatestDialog()); // no message on the gone screen

        // After recreate the controller holds the new activity instance, whose fields are used for
        // the second attempt.
        Login_Activity again = controller.get();
        ((EditText) again.findViewById(R.id.edit_Password)).setText(TestApp.PASSWORD);
        loading = TestApp.beforeResults(() -> again.findViewById(R.id.btnLogin).performClick(), () -> {
            controller.recreate();
            return ShadowDialog.getLatestDialog();
        });
        assertFalse(loading.isShowing());
        // With the right password the login still starts ActivityCardAll, recorded as the next
        // started activity.
        assertEquals(ActivityCardAll.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
