/*
 * Declares changing a password from the old and new values, reported through a GeneralCallback.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.GeneralCallback;

public interface PasswordChangeInteractor extends InteractorBase {
    void changePassword(String oldPassword, String newPassword, GeneralCallback callback);
}
