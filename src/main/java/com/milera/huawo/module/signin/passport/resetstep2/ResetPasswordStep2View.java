/*
 * Contract the presenter uses to read the phone and code inputs and to drive the step-2 screen;
 * the activity implements it.
 */
package com.milera.huawo.module.signin.passport.resetstep2;

import com.milera.app.BaseView;

public interface ResetPasswordStep2View extends BaseView {

    String getPhone();

    String getSmsCode();

    void setSubmitEnable(boolean enable);

    void setSendSmsCodeEnable(boolean enable);

    void setSendSmsCodeText(String text);

    boolean dispatchBack();

    // 新的密码需要重置
    boolean dispatchValidateSuccess(String phone, String smsCode);

}
