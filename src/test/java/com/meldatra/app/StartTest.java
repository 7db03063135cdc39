/*
 * Checks which screen the launch lands on for each session state: TestApp.startApp runs
 * Splash_Activity against the local backend, waits out its delay and opens the screen it starts. A
 * session whose account has no main profile built goes to Home, like one with no login at all;
 * only a login whose profile exists goes to the card list.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loggedOutTheStartLandsOnHomeWithItsTwoButtons() {
        // No login is saved before this start.
        Activity screen = TestApp.startApp(new Intent(Intent.ACTION_MAIN));
        assertTrue(screen instanceof Home_Activity);
        assertEquals("Log In", ((Button) screen.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals("Create Account", ((Button) screen.findViewById(R.id.btnCreAcc)).getText().toString());
    }

    @Test
    public void loggedInTheStartOpensTheCardsOnlyOnceTheProfileIsBuilt() throws Exception {
        // The new account is logged in, but its main profile has not been created yet.
        TestApp.login(TestApp.newAccount());
        assertTrue(TestApp.startApp(new Intent(Intent.ACTION_MAIN)) instanceof Home_Activity);

        // loggedInWithCard builds the profile on the backend, so a fresh login's data now reports
        // it as built.
        TestApp.login(TestApp.loggedInWithCard().email);
        assertTrue(TestApp.startApp(new Intent(Intent.ACTION_MAIN)) instanceof ActivityCardAll);
    }
}
