/*
 * Declares a password change that takes the current password and the new one.
 */
package cn.com.milera.huawo.presenter;

public interface ChangePasswordPresenter extends PresenterBase {

    void changePassword(String originalPassword, String newPassword);
}
