package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneOpensTheCards() throws Exception {
        String email = TestApp.loggedInWithCard().email;
        SessionManager session = new SessionManager(TestApp.context());
        session.clearSession();

        Activity home = TestApp.startApp(new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.btnLogin).performClick();
        Login_Activity login = TestApp.next(home, Login_Activity.class);
        ((EditText) login.findViewById(R.id.edit_Email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_Password)).setText("wrong-one");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Invalid email or password", TestApp.dialogMessage());

        ((EditText) login.findViewById(R.id.edit_Password)).setText(TestApp.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        ActivityCardAll cards = TestApp.next(login, ActivityCardAll.class);
        assertTrue(session.isLoggedIn());
        assertEquals("1", session.getLogin().isProfileBuild);
        assertEquals(session.getLogin().userId, session.getUserId());
        assertEquals(session.getLogin().token, session.getToken());

        // the card list's call carries the token in Appkey: the stand-in answers with the own card
        RecyclerView stack = cards.findViewById(R.id.card_stack_view);
        TestApp.waitUntil(() -> stack.getAdapter().getItemCount() == 1 && stack.getChildCount() == 1);
        assertEquals("Ann", ((TextView) stack.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
    }
}
