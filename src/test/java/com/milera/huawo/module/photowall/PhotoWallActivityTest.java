/*
 * Checks the path from the photo wall to the drawing screen. The test signs in, uploads a 30 by 40
 * JPEG through PhotoUploadHelper and keeps the returned photo. It then opens PhotoWallActivity,
 * taps the first tile and confirms on PhotoWallConfirmActivity. The confirm result must carry the
 * photo's id. Once that result is handed back to the wall, the wall must start
 * DrawingDoodleActivity with the same id and url.
 */
package com.milera.huawo.module.photowall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.PhotoUploadHelper;
import com.milera.huawo.ext.api.entity.Photo;
import com.milera.huawo.module.drawingdoodle.DrawingDoodleActivity;
import com.milera.huawo.module.photowall.confirm.PhotoWallConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallActivityTest {

    @Test
    public void theConfirmedWallPhotoGoesToTheDrawingScreen() throws Exception {
        // someone publishes a photo, as the publish screen does
        Accounts.signInNew();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // The uploaded photo's id and url are the values that the confirm screen and the drawing
        // screen must carry.
        Photo photo = new PhotoUploadHelper(Accounts.api()).uploadPhoto(jpeg.toByteArray(), 0, Accounts.auth()).toBlocking().first().response.photo;

        PhotoWallActivity wall = Screens.start(PhotoWallActivity.class, PhotoWallActivity.startIntent(RuntimeEnvironment.getApplication()));
        Screens.waitUntil("the wall's photos", () -> {
            RecyclerView grid = (RecyclerView) wall.findViewById(R.id.recycler_view);
            // Waits until at least one tile is laid out, since the next step clicks child 0.
            return grid != null && grid.getChildCount() > 0;
        });
        // latest first
        ((RecyclerView) wall.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent confirmIntent = Screens.nextStarted("the confirm screen");
        // Tapping a tile opens the wall's own confirm screen.
        assertEquals(PhotoWallConfirmActivity.class.getName(), confirmIntent.getComponent().getClassName());

        Activity confirm = Screens.follow(confirmIntent);
        confirm.findViewById(R.id.action_confirm_picture).performClick();
        Screens.waitUntilFinished(confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // The confirm screen returns the photo's id, with -1 if the extra is missing, which would
        // fail the check.
        assertEquals(photo.id, shadowOf(confirm).getResultIntent().getIntExtra("extra.PHOTO_ID", -1));

        // Robolectric does not pass results between activities, so the confirm result is delivered
        // to the wall by hand, which then starts the drawing screen.
        shadowOf(wall).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        Intent doodle = Screens.nextStarted("the drawing screen");
        assertEquals(DrawingDoodleActivity.class.getName(), doodle.getComponent().getClassName());
        assertEquals(photo.id, doodle.getIntExtra("extra.PHOTO_ID", -1));
        assertEquals(photo.url, doodle.getStringExtra("extra.PHOTO_URL"));
    }
}
