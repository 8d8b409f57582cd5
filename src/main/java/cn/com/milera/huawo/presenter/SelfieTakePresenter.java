/*
 * Declares taking a selfie, confirming it by path, then uploading it with a description.
 */
package cn.com.milera.huawo.presenter;

public interface SelfieTakePresenter extends PresenterBase {
    void takePicture();

    void confirmPicture(String picPath);

    void uploadPhoto(String imagePath, String description);

}
