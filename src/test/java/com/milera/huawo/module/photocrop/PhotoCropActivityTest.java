package com.milera.huawo.module.photocrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.com.milera.huawo.R;

import com.milera.huawo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoCropActivityTest {

    @Test
    public void returnsACroppedCopyInThreeByFour() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.jpg");
        // A wide 3:2 source, so the crop has to cut the width rather than the height.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        PhotoCropActivity crop = Screens.start(PhotoCropActivity.class,
                PhotoCropActivity.startIntent(RuntimeEnvironment.getApplication(), "file://" + photo.getAbsolutePath()));
        crop.findViewById(R.id.action_submit).performClick();
        Screens.waitUntilFinished(crop);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        File cropped = new File(shadowOf(crop).getResultIntent().getStringExtra("extra.PHOTO_URL"));
        // the largest 3:4 frame of the 3:2 photo, saved as a new picture
        BufferedImage image = ImageIO.read(cropped);
        // The full height of 200 is kept and the width becomes 200 * 3 / 4 = 150.
        assertEquals(150, image.getWidth());
        assertEquals(200, image.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(cropped.getAbsolutePath()));
    }
}
