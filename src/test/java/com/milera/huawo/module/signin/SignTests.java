package com.milera.huawo.module.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.milera.huawo.Screens;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.module.sign.SignActivity;

/** What the sign-in tests share: a screen's content, the outcome. */
public final class SignTests {

    private SignTests() {
    }

    public static View root(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** Taps the view with the id under the root, past the click gate. */
    public static void click(View root, int id) {
        Screens.click(root.findViewById(id));
    }

    /** Waits for the screen to hand on to the sign choice screen, and returns the session's user name. */
    public static String signedIn() {
        Intent next = Screens.nextStarted("the sign choice screen");
        assertEquals(SignActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionManager.getInstance().isSessionValid());
        return SessionManager.getInstance().getUserSnap().username;
    }
}
