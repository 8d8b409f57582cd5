/*
 * Drives the older picker from its menu through the gallery pick and the crop, handing each
 * started screen's result back by hand. It then checks that the picker finishes with a file path
 * that decodes.
 */
package cn.com.milera.huawo.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import cn.com.milera.huawo.R;

import com.milera.huawo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The older picture picker: a gallery picture, cropped, comes back as a saved file. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickActivityTest {

    @Test
    public void aCroppedGalleryPictureComesBackAsAFile() throws Exception {
        ImagePickActivity pick = Screens.start(ImagePickActivity.class,
                ImagePickActivity.getIntent(RuntimeEnvironment.getApplication(), 100, 100));
        ListView menu = (ListView) pick.findViewById(R.id.listView_dialog);
        // The menu is filled after start, so the test waits for its two rows; the second row, at
        // position 1, opens the gallery.
        Screens.waitUntil("the menu", () -> menu.getChildCount() == 2);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Intent gallery = Screens.nextStarted("the gallery");
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());

        // A real 400×300 PNG is written so that the path in the final result decodes.
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = Screens.nextStarted("the crop");
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // the crop screen answers with its cropped picture's uri
        shadowOf(pick).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // After the crop result the picker finishes itself with RESULT_OK and puts a path under
        // "image_path". decodeFile returns null for a missing or unreadable file, and the last
        // assertion rejects that.
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertNotNull(BitmapFactory.decodeFile(shadowOf(pick).getResultIntent().getStringExtra("image_path")));
    }
}
