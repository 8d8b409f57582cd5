/*
 * Drawing pad callbacks: the view hands back its current Bitmap, accepts a bitmap path or a Photo
 * to display, and offers cancel, publish-preview and swap actions.
 */
package cn.com.milera.huawo.viewmodel;

import android.graphics.Bitmap;

import cn.com.milera.huawo.model.Photo;

public interface DrawPadView extends ViewModelBase {
    /**
     * This is the only member here that returns data to the caller instead of pushing it to the
     * view.
     */
    Bitmap getCurrentBitmap();

    void setBitmap(String bitmapPath);

    void setPhoto(Photo photo);

    void showCancelDialog();

    void navigateToPublishPreview();

    void swapPhotoWithDraw();
}
