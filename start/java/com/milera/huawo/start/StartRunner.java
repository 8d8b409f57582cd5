package com.milera.huawo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.milera.huawo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (README): Robolectric creates the Application from the manifest (with the stand-in server
 * up), the launcher intent is fired, and each screen that gets started is followed; for each one its class and
 * the texts it shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity screen = Screens.follow(intent);
            intent = null;
            // the splash waits two seconds before it moves on
            for (int i = 0; i < 150 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                sleep();
                intent = shadowOf(app).getNextStartedActivity();
            }
            System.out.println("== " + screen.getClass().getName());
            for (String text : Screens.texts(screen.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
