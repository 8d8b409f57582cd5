/*
 * Operations TakeselfPresenter calls on the selfie screen: starting the camera, capturing,
 * showing, hiding or querying the review panel, and closing either by back or with a saved image
 * path.
 */
package com.milera.huawo.module.takeself;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.milera.app.BaseView;

/**
 * 拍摄自拍
 */
public interface TakeselfView extends BaseView {
    boolean dispatchBack();

    void showCameraPreview();

    boolean isPicturePreviewShown();

    void takePicture();

    void showPicturePreview(@Nullable Bitmap bitmap, @Nullable byte[] data);

    void hidePicturePreview();

    void finishWithImagePath(String photoUrl);
}
