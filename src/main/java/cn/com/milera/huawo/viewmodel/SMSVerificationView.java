/*
 * SMS code screen callbacks; the countdown length is given in whole seconds.
 */
package cn.com.milera.huawo.viewmodel;

public interface SMSVerificationView extends ViewModelBase {
    void startVerificationCountDown(int countDownTimeInSecond);

    void codeVerified();
}
