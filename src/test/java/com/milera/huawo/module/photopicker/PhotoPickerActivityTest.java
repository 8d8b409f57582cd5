package com.milera.huawo.module.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.milera.huawo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

    /** Puts an image file in a top folder (an album: DCIM or Pictures) of the host's media store, as a camera app would; returns its path. */
    private static String addImage(String album, String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, album);
        // The row is inserted first and the DATA path the store assigned is read back, so the file
        // is written where the picker will look for it.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
        cursor.close();
        // The JPEG file is written separately from the row, so its folders are created first and a
        // real 30 by 40 image is saved there.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    private static RecyclerView list(Activity activity, int container) {
        // The content and the overlay each hold a view with id recycler_view, so the search is
        // scoped to one container.
        return (RecyclerView) activity.findViewById(container).findViewById(R.id.recycler_view);
    }

    @Test
    public void listsTheHostImagesByAlbumAndReturnsThePickedOne() throws Exception {
        addImage("DCIM", "a.jpg");
        addImage("DCIM", "b.jpg");
        String pet = addImage("Pictures", "c.jpg");

        PhotoPickerActivity picker = Screens.start(PhotoPickerActivity.class,
                PhotoPickerActivity.startIntent(RuntimeEnvironment.getApplication(), true));
        // the camera tile, then every image
        Screens.waitUntil("the grid of all images", () -> {
            RecyclerView grid = list(picker, R.id.zcool_hw_content);
            // Four items: the camera tile plus the three images.
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4;
        });

        // Tapping the toolbar title opens the album list in the overlay container.
        picker.findViewById(R.id.toolbar_title).performClick();
        Screens.waitUntil("the albums", () -> list(picker, R.id.zcool_hw_content_overlay) != null);
        RecyclerView albums = list(picker, R.id.zcool_hw_content_overlay);
        // The album list shows an all-images entry with 3, then DCIM with 2 and Pictures with 1,
        // each count in parentheses after the name.
        View pictures = Screens.row(albums, "Pictures (1)");
        List<String> shown = Screens.texts(albums);
        assertTrue(shown.toString(), shown.contains("相机胶卷 (3)") && shown.contains("DCIM (2)"));

        Screens.click(pictures);
        Screens.waitUntil("the album's grid", () -> {
            RecyclerView grid = list(picker, R.id.zcool_hw_content);
            // Waits for both an adapter count of 1 and one laid-out child, because the next step
            // clicks child 0.
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1;
        });
        // After an album is picked, the toolbar title becomes its name.
        assertEquals("Pictures", ((TextView) picker.findViewById(R.id.toolbar_title)).getText().toString());

        list(picker, R.id.zcool_hw_content).getChildAt(0).performClick();
        // Tapping the image starts a confirm screen, which is followed here as a running activity.
        Intent confirmIntent = Screens.nextStarted("the confirm screen");
        Activity confirm = Screens.follow(confirmIntent);
        confirm.findViewById(R.id.action_confirm_picture).performClick();
        Screens.waitUntilFinished(confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // Robolectric does not pass results between activities, so the confirm screen's result is
        // delivered to the picker by hand.
        shadowOf(picker).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("file://" + pet, shadowOf(picker).getResultIntent().getStringExtra("extra.PHOTO_URL"));
    }
}
