/*
 * Declares profile setup steps. The click methods open input, and the others apply its result: an
 * avatar file path, a location string or a name.
 */
package cn.com.milera.huawo.presenter;

public interface InputUserInfoPresenter extends PresenterBase {
    void clickUploadAvatar();
    void clickInputLocation();
    void uploadAvatar(String filePath);
    void updateUserLocation(String locationString);
    void updateUserName(String name);
    void clickInputUserName();
}
