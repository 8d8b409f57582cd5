/*
 * Declares sending a code to a phone number and verifying that code, both through SMSCallback.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.SMSCallback;

public interface SMSInteractor extends InteractorBase {
    void sendCode(String phoneNo, SMSCallback callback);

    void verifyCode(String phoneNo, String code, SMSCallback callback);
}
