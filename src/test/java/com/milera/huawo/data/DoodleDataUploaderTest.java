/*
 * Checks that a failed upload of a drawing's replay data posts a notification whose tap and swipe
 * intents carry opposite retry flags and one shared tag. The test makes a drawing on the server
 * for a fresh account, hands empty replay data to the doodle manager with no one signed in, and
 * then polls the shadow notification manager until the failure notification shows up.
 */
package com.milera.huawo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.doodle.DoodleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The notification of a failed upload of a drawing's replay data. */
@RunWith(RobolectricTestRunner.class)
public class DoodleDataUploaderTest {

    @Test
    public void aFailedUploadIsRetriedOnATapAndDroppedOnASwipe() {
        // The upload runs with no session, and the test then waits for the failure notification,
        // so it is the failure path that is exercised.
        SessionManager.getInstance().signOut();
        TokenResponse artist = Accounts.create();
        Drawing drawing = new Drawing();
        drawing.PhotoId = Accounts.photo(artist);
        drawing.id = Accounts.drawing(artist, drawing.PhotoId);
        DoodleData data = new DoodleData();
        data.width = 30;
        data.height = 40;
        // A 30 by 40 size with an empty step list is all the replay data this upload call is
        // given.
        data.drawStepDatas = new ArrayList<>();

        DoodleManager.getInstance().uploadDoodleDataAsync(data, drawing);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The one-slot array lets the lambda hand the found notification back out, because a
        // lambda can only read effectively final locals.
        Notification[] failed = new Notification[1];
        Screens.waitUntil("the failure notification", () -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                // The notification is matched on its title text, not on an id; if several carry
                // that title, the last one scanned is kept.
                if ("上传绘画回放数据失败, 点击重试".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                    failed[0] = n;
                }
            }
            return failed[0] != null;
        });

        Intent tap = shadowOf(failed[0].contentIntent).getSavedIntent();
        Intent swipe = shadowOf(failed[0].deleteIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("extra.EXTRA_RETRY", false));
        assertFalse(swipe.getBooleanExtra("extra.EXTRA_RETRY", true));
        // Both intents carry the same tag, which ties the retry and the dismissal to the one
        // notification.
        assertEquals(tap.getStringExtra("extra.NOTIFY_TAG"), swipe.getStringExtra("extra.NOTIFY_TAG"));
    }
}
