/*
 * Reuses the photo wall confirmation screen under its own activity class, started with an intent
 * that carries a photo URL under "extra.PHOTO_URL" rather than a photo object.
 */
package com.milera.huawo.module.photopicker.confirm;

import android.content.Context;
import android.content.Intent;

import com.milera.huawo.module.photowall.confirm.PhotoWallConfirmActivity;

public class PhotoPickerConfirmActivity extends PhotoWallConfirmActivity {

    public static Intent startIntent(Context context, String url) {
        Intent starter = new Intent(context, PhotoPickerConfirmActivity.class);
        starter.putExtra("extra.PHOTO_URL", url);
        return starter;
    }

}
