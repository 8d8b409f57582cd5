package com.milera.huawo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.api.entity.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** Runs screens as the host would: background work, the main looper, the activities they start. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper (its clock moving with real time) until the condition holds, or fails after 15 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Creates, starts and resumes the activity for the intent, as the host does. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity that any screen starts, and returns its intent. */
    public static Intent nextStarted(String what) {
        final Intent[] next = new Intent[1];
        waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Starts the activity that an intent names, as the host does. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) {
        try {
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs in with an SMS code as the sign-in screen does: the stand-in server makes the account on
     * first sign-in, and the session it answers is kept. Returns the signed-in user.
     */
    public static User signIn(String cell) {
        DefaultApiService api = ApiServiceManager.getInstance().getDefaultApiService();
        api.getAuthSmscode(cell).toBlocking().single();
        TokenResponse signIn = api.signInWithSmscode(StandInServer.smsCode(cell), cell, "androidApp").toBlocking().single().response;
        SessionManager.getInstance().signIn(signIn.token, signIn.user);
        return signIn.user;
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
