/*
 * Robolectric tests that walk the account flows through the real screens against a test backend
 * reached through TestApp. They cover sign-up with email verification, a login before the profile
 * is built, a forgotten password, the settings screen, an expired session, and each form's
 * refusals. Most tests start the app with a MAIN intent, click through it, and follow each started
 * screen with TestApp.next. A SessionManager over the test context is read to check the stored
 * token, user id and flags. Shared helpers at the end fill in the profile form, read the first
 * card's name, read the push flag from the server and capture a refused form's message.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.model.AllCard;
import com.meldatra.app.model.LoginModel;
import com.meldatra.app.utils.SessionManager;
import com.meldatra.app.utils.Soap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs from the start: sign up and verify, log in before the profile, forgotten password, settings, expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Both flags together mark a screen started as a fresh task. Tests mask an intent's flags with
     * this value and expect both bits set, so a screen reached by logout or expiry leaves no back
     * stack behind.
     */
    private static final int NEW_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    /**
     * Reads the same stored session the app writes, so the assertions see what the screens saved.
     */
    private final SessionManager session = new SessionManager(TestApp.context());

    @Test
    public void signUpVerifyTheEmailAndBuildTheProfile() throws Exception {
        Activity home = TestApp.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.btnCreAcc).performClick();
        Signup_Activity signup = TestApp.next(home, Signup_Activity.class);
        // nanoTime makes each run's address unused, so sign-up is not refused as taken.
        String email = "new." + System.nanoTime() + "@example.com";
        TestApp.type(signup, R.id.edit_Email, email);
        TestApp.type(signup, R.id.edit_Password, TestApp.PASSWORD);
        signup.findViewById(R.id.btnCreAcc).performClick();

        Intent[] started = new Intent[1];
        // The next screen may start later, so the test polls until one is recorded; the
        // one-element array lets the lambda hand the intent out.
        TestApp.waitUntil(() -> (started[0] = shadowOf(signup).getNextStartedActivity()) != null);
        assertEquals(email, started[0].getStringExtra("email"));
        ActivityController<Verifysignup_Activity> verify =
                Robolectric.buildActivity(Verifysignup_Activity.class, started[0]).setup();
        verify.get().findViewById(R.id.txtResendLink).performClick();
        assertEquals(verify.get().getString(R.string.confirmVerifylink), TestApp.dialogMessage());
        // Two mails must have gone to this address: the one sent at sign-up and the one from
        // Resend.
        assertEquals(2, TestApp.backend().outbox().stream().filter(m -> m.to().equals(email)).count());

        // The mailed link verifies the account. Pausing and resuming the verify screen then lets
        // it check again and move on to AccountVerify_Activity.
        TestApp.open(TestApp.lastMail(email).link());
        verify.pause().resume();
        AccountVerify_Activity verified = TestApp.next(verify.get(), AccountVerify_Activity.class);
        // Verification must leave both a token and a user id in the session.
        assertFalse(session.getToken().isEmpty());
        assertFalse(session.getUserId().isEmpty());

        // The new card list must show exactly one card, the user's own, named from the profile.
        assertEquals("Ann", ownCardName(buildProfile(verified)));
    }

    @Test
    public void aLoginBeforeTheProfileIsBuiltLeadsToBuildProfileAndTheNextStartToTheCards() throws Exception {
        // The account exists but has no profile yet, so the login is expected to land on
        // AccountVerify_Activity.
        String email = TestApp.newAccount();
        Activity home = TestApp.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.btnLogin).performClick();
        Login_Activity login = TestApp.next(home, Login_Activity.class);
        TestApp.type(login, R.id.edit_Email, email);
        TestApp.type(login, R.id.edit_Password, TestApp.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();

        buildProfile(TestApp.next(login, AccountVerify_Activity.class));
        // Once the profile is saved, isProfileBuild is stored as the string "1", and a fresh start
        // then skips the home screen and opens the card list.
        assertEquals("1", session.getLogin().isProfileBuild);
        assertTrue(TestApp.startApp(new Intent(Intent.ACTION_MAIN)) instanceof ActivityCardAll);
    }

    @Test
    public void aForgottenPasswordSendsAResetLink() throws Exception {
        String email = TestApp.newAccount();
        Activity home = TestApp.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.btnLogin).performClick();
        Login_Activity login = TestApp.next(home, Login_Activity.class);
        login.findViewById(R.id.txtForgotPwd).performClick();
        ForgetPassword_Activity forget = TestApp.next(login, ForgetPassword_Activity.class);
        TestApp.type(forget, R.id.edit_Email, email);
        forget.findViewById(R.id.btnforgetPWD).performClick();

        ResponseScreen_Activity sent = TestApp.next(forget, ResponseScreen_Activity.class);
        // The confirmation screen names the address the link went to.
        assertEquals(sent.getString(R.string.reset_link_sent, email), TestApp.text(sent, R.id.txtB_You));
        assertEquals("reset", TestApp.lastMail(email).kind());
        sent.findViewById(R.id.btnReturnHome).performClick();
        TestApp.next(sent, Home_Activity.class);
    }

    @Test
    public void settingsTogglePushAndVibrateChangeThePasswordShowTheWebPageAndLogOut() throws Exception {
        String email = TestApp.loggedInWithCard().email;
        LoginModel model = TestApp.login(email);
        ActivityCardAll cards = (ActivityCardAll) TestApp.startApp(new Intent(Intent.ACTION_MAIN));
        TestApp.waitForCards(cards, 1);
        cards.findViewById(R.id.txt_setting).performClick();
        Activity_Setting setting = TestApp.next(cards, Activity_Setting.class);

        Switch push = setting.findViewById(R.id.sw_push);
        assertTrue(push.isChecked()); // the server's flag (on), handed on by the card list
        push.performClick();
        // The toggle reaches the session only after a delay, so the test waits before reading the
        // server's flag, where "0" is off and "1" is on.
        TestApp.waitUntil(() -> !session.isEnableNotification());
        assertEquals("0", pushOnServer(model.userId));
        push.performClick();
        TestApp.waitUntil(session::isEnableNotification);
        assertEquals("1", pushOnServer(model.userId));

        // Vibrate changes the session at once, so no wait is needed.
        setting.findViewById(R.id.sw_vibrate).performClick();
        assertTrue(session.isVibrateWhenNotification());
        setting.findViewById(R.id.sw_vibrate).performClick();
        assertFalse(session.isVibrateWhenNotification());

        TestApp.type(setting, R.id.edit_OldPassword, TestApp.PASSWORD);
        TestApp.type(setting, R.id.edit_NewPassword, "changed34");
        TestApp.type(setting, R.id.edit_ConfirmPassword, "changed34");
        setting.findViewById(R.id.btnChangePassword).performClick();
        assertEquals("Your password was changed", TestApp.dialogMessage());
        // Dismissed so that the next dialogMessage reads a new dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();

        setting.findViewById(R.id.txt_privacy).performClick();
        WebViewActivity web = TestApp.next(setting, WebViewActivity.class);
        assertEquals("Privacy Policy", TestApp.text(web, R.id.tvTitle));
        assertEquals("https://www.meldatra.com/privacy-policy",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        setting.findViewById(R.id.btnLogout).performClick();
        Home_Activity home = TestApp.next(setting, Home_Activity.class);
        // Masking keeps only the two task bits, so other flags on the intent do not affect the
        // check.
        assertEquals(NEW_TASK, home.getIntent().getFlags() & NEW_TASK);
        assertFalse(session.isLoggedIn());
        // The old token is put back by hand to show that the server revoked it: the dashboard call
        // then answers 403.
        session.saveToken(model.token);
        assertEquals(403, Soap.apiGetDashBoardCard(TestApp.context(), model.userId).errortoken);
        assertTrue(TestApp.startApp(new Intent(Intent.ACTION_MAIN)) instanceof Home_Activity);

        // After the change, the server itself refuses the old password and accepts the new one.
        assertTrue(Soap.apiLogin(email, TestApp.PASSWORD, "", "1", TestApp.context()).error);
        assertFalse(Soap.apiLogin(email, "changed34", "", "1", TestApp.context()).error);
    }

    @Test
    public void anExpiredSessionSendsTheCardListBackHome() throws Exception {
        LoginModel model = TestApp.login(TestApp.loggedInWithCard().email);
        // Logging out on the server alone leaves the device's session in place, so the next start
        // meets a token the server no longer accepts.
        assertFalse(Soap.apiLogout(model.userId, TestApp.context()).error);

        ActivityCardAll cards = (ActivityCardAll) TestApp.startApp(new Intent(Intent.ACTION_MAIN));
        // The card list must answer the rejected token by opening Home as a new task and clearing
        // the session, token included.
        Home_Activity home = TestApp.next(cards, Home_Activity.class);
        assertEquals(NEW_TASK, home.getIntent().getFlags() & NEW_TASK);
        assertFalse(session.isLoggedIn());
        assertEquals("", session.getToken());
    }

    @Test
    public void signupRefusesAnEmptyOrMalformedEmailAnEmptyPasswordAndATakenEmail() throws Exception {
        String taken = TestApp.newAccount();
        // Built directly rather than through home, since only the form's checks are tested.
        Signup_Activity signup = Robolectric.buildActivity(Signup_Activity.class).setup().get();
        // Each step fills one more field, so each refusal shows the next check in order: email,
        // valid email, password, then the server's duplicate check.
        assertEquals(signup.getString(R.string.val_email), refusal(signup, R.id.btnCreAcc));
        TestApp.type(signup, R.id.edit_Email, "not-an-email");
        assertEquals(signup.getString(R.string.val_valid_email), refusal(signup, R.id.btnCreAcc));
        TestApp.type(signup, R.id.edit_Email, taken);
        assertEquals(signup.getString(R.string.val_password), refusal(signup, R.id.btnCreAcc));
        TestApp.type(signup, R.id.edit_Password, TestApp.PASSWORD);
        assertEquals("This email is already registered", refusal(signup, R.id.btnCreAcc));
    }

    @Test
    public void buildProfileRefusesAnEmptyFirstNameLastNameOrBirthday() {
        // isProfileBuild false opens the form for a first profile.
        CreateProfile_Activity create = Robolectric.buildActivity(CreateProfile_Activity.class,
                new Intent().putExtra("isProfileBuild", false)).setup().get();
        assertEquals(create.getString(R.string.val_firstname), refusal(create, R.id.btnnextProfile));
        TestApp.type(create, R.id.edtfirstname, "Ann");
        assertEquals(create.getString(R.string.val_lastname), refusal(create, R.id.btnnextProfile));
        TestApp.type(create, R.id.edtlastname, "Lee");
        // Birthday stays empty, since here it is set only through the date picker.
        assertEquals(create.getString(R.string.val_DOB), refusal(create, R.id.btnnextProfile));
    }

    @Test
    public void forgottenPasswordRefusesAnEmptyMalformedOrUnknownEmail() {
        // The test backend is obtained before the screen is built; the last check needs a server
        // answer.
        TestApp.backend();
        ForgetPassword_Activity forget = Robolectric.buildActivity(ForgetPassword_Activity.class).setup().get();
        assertEquals(forget.getString(R.string.val_email), refusal(forget, R.id.btnforgetPWD));
        TestApp.type(forget, R.id.edit_Email, "not-an-email");
        assertEquals(forget.getString(R.string.val_valid_email), refusal(forget, R.id.btnforgetPWD));
        // A fresh nanoTime address has no account, so the server refuses it.
        TestApp.type(forget, R.id.edit_Email, "nobody." + System.nanoTime() + "@example.com");
        assertEquals("No account for this email", refusal(forget, R.id.btnforgetPWD));
    }

    @Test
    public void changingThePasswordWithAWrongOldOneShowsTheServersMessage() throws Exception {
        TestApp.loggedInWithCard();
        // loggedInWithCard leaves a session behind, so Settings can send the change to the server.
        Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
        TestApp.type(setting, R.id.edit_OldPassword, "not-mine");
        TestApp.type(setting, R.id.edit_NewPassword, "changed34");
        TestApp.type(setting, R.id.edit_ConfirmPassword, "changed34");
        // This wording comes from the server's reply, not from a string resource.
        assertEquals("Your old password is not correct", refusal(setting, R.id.btnChangePassword));
    }

    /** AccountVerify_Activity's Build Profile, the main profile filled in and saved: answers the card list. */
    private static ActivityCardAll buildProfile(AccountVerify_Activity verified) {
        // Also used by the sign-up and login tests, so both paths reach the card list through the
        // same profile.
        verified.findViewById(R.id.btnBuildPro).performClick();
        CreateProfile_Activity create = TestApp.next(verified, CreateProfile_Activity.class);
        TestApp.type(create, R.id.edtfirstname, "Ann");
        TestApp.type(create, R.id.edtlastname, "Lee");
        create.findViewById(R.id.editBirthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 3 is April and the field should read "Apr 02,1990".
        picker.updateDate(1990, 3, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field is filled from the picker's callback, so the test waits for the formatted
        // text.
        TestApp.waitUntil(() -> TestApp.text(create, R.id.editBirthday).equals("Apr 02,1990"));
        create.findViewById(R.id.btnnextProfile).performClick();
        // Confirming the success dialog sends the form on to the card list.
        assertEquals(create.getString(R.string.success), TestApp.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return TestApp.next(create, ActivityCardAll.class);
    }

    private static String ownCardName(ActivityCardAll cards) {
        RecyclerView stack = cards.findViewById(R.id.card_stack_view);
        // Waits until the adapter holds one card and it is laid out as a child; before that,
        // getChildAt(0) would be null.
        TestApp.waitUntil(() -> stack.getAdapter().getItemCount() == 1 && stack.getChildCount() == 1);
        return ((TextView) stack.getChildAt(0).findViewById(R.id.txtName)).getText().toString();
    }

    private static String pushOnServer(String userId) throws Exception {
        // Reads isPush of the user's first card straight from the dashboard API, without going
        // through the screens.
        return ((AllCard) Soap.apiGetDashBoardCard(TestApp.context(), userId).o).your_cards.get(0).isPush;
    }

    /** Clicks the button and answers the message the screen shows. */
    private static String refusal(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // The dialog is dismissed so the next refusal reads its own message.
        String message = TestApp.dialogMessage();
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

}
