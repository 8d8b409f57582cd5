/*
 * Tests the selfie screen started from a publish PendingIntent. It uses the JPEG camera from
 * PhotoCameraActivityTest, waits for the preview, shoots and confirms, and expects the publish
 * screen to receive the saved photo's path.
 */
package com.milera.huawo.module.takeself;

import static org.junit.Assert.assertEquals;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;

import com.milera.huawo.Screens;
import com.milera.huawo.module.photocamera.PhotoCameraActivityTest;
import com.milera.huawo.module.publish.PublishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCameraActivityTest.JpegCamera.class)
public class TakeselfActivityTest {

    @Test
    public void theSelfieReachesThePublishScreen() throws Exception {
        // This installs the JPEG-producing camera whose shadow the @Config on this class
        // registers.
        PhotoCameraActivityTest.JpegCamera.install();
        // as the main screen's publish panel starts it
        Context context = RuntimeEnvironment.getApplication();
        // The selfie screen fires this one-shot PendingIntent to the publish screen once a photo
        // is confirmed.
        PendingIntent publish = PendingIntent.getActivity(context, 0, PublishActivity.startIntent(context), PendingIntent.FLAG_ONE_SHOT);
        TakeselfActivity selfie = Screens.start(TakeselfActivity.class, TakeselfActivity.startIntent(context, publish));
        Screens.waitUntil("the preview", () -> ((ViewGroup) selfie.findViewById(R.id.camera_preview_container)).getChildCount() == 1);
        // the front camera
        assertEquals(1, PhotoCameraActivityTest.JpegCamera.showSurface(selfie));

        PhotoCameraActivityTest.shootAndConfirm(selfie);
        String path = PhotoCameraActivityTest.savedPath(selfie);
        Intent next = Screens.nextStarted("the publish screen");
        assertEquals(PublishActivity.class.getName(), next.getComponent().getClassName());
        // The publish screen must get the very file the camera saved, under extra.PHOTO_URL.
        assertEquals(path, next.getStringExtra("extra.PHOTO_URL"));
    }
}
