/*
 * Contract through which the crop presenter reads the cropped bitmap and then either cancels or
 * returns the saved photo path.
 */
package com.milera.huawo.module.photocrop;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.milera.app.BaseView;

public interface PhotoCropView extends BaseView {

    Bitmap getCroppedImage();

    boolean dispatchBack();

    String getPhotoUrl();

    void finishCropped(@NonNull String newPhoto);
}
