/*
 * Camera screen callbacks that start the preview, take a picture and confirm the picture by its
 * file path.
 */
package cn.com.milera.huawo.viewmodel;

public interface SelfieTakeView extends ViewModelBase {
    void startPreview();

    void takePicture();

    void confirmPicture(String path);
}
