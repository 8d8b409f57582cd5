/*
 * Operations the reset-step presenter calls on its screen: reading the phone, code and passwords,
 * setting the submit state, and handing off back or success navigation.
 */
package com.milera.huawo.module.signin.passport.resetstep3;

import com.milera.app.BaseView;

public interface ResetPasswordStep3View extends BaseView {

    boolean dispatchBack();

    boolean dispatchResetSuccess(String phone, String password);

    boolean dispatchSignInSuccess();

    String getPhone();

    String getSmsCode();

    String getPassword();

    String getPasswordRepeat();

    void setSubmitEnable(boolean enable);

}
