package com.milera.huawo.module.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.milera.huawo.Screens;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.module.sign.SignActivity;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/** What the sign-in tests share: fresh phone numbers, typing and clicking on a screen, the outcome. */
public final class SignTests {

    private static int sNext = (int) (System.nanoTime() % 1000000);

    private SignTests() {
    }

    /** A phone number no test of this run has used. */
    public static synchronized String newPhone() {
        return String.format(Locale.US, "13%09d", ++sNext);
    }

    public static View root(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Clicks past the presenters' click gate, which lets one click through in 500 ms. */
    public static void click(View root, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        root.findViewById(id).performClick();
    }

    public static void waitForToast(final String text) {
        Screens.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the screen to hand on to the sign choice screen, and returns the session's user name. */
    public static String signedIn() {
        Intent next = Screens.nextStarted("the sign choice screen");
        assertEquals(SignActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionManager.getInstance().isSessionValid());
        return SessionManager.getInstance().getUserSnap().username;
    }
}
