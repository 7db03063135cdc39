package com.meldatra.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, with Robolectric as its host (README: mvn -B -q test -Dtest=Start): the backend stand-in on
 * 127.0.0.1, Splash_Activity as the launcher opens it, and the screen it lands on with its visible texts.
 * Not one of the tests: surefire leaves it out unless asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // ACTION_MAIN with no extras, as the launcher sends it.
        Activity screen = TestApp.startApp(new Intent(Intent.ACTION_MAIN));
        StringBuilder out = new StringBuilder("Key of Life is showing " + screen.getClass().getSimpleName() + ":\n");
        texts(screen.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    private static void texts(View view, StringBuilder out) {
        // Hidden views are skipped along with their whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews as well, so the check tells the two apart; views with empty text
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(view instanceof android.widget.Button ? "button" : "text").append("] ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
