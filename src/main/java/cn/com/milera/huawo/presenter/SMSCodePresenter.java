/*
 * Declares the two SMS steps: sending a code to a number, then verifying that number with the
 * code.
 */
package cn.com.milera.huawo.presenter;

public interface SMSCodePresenter extends PresenterBase {

    void sendVerification(String phoneNumber);
    void verifyCode(String phoneNumber, String verificationCode);
}
