/*
 * Screen contract the sign-in presenter drives: enabling submit and dispatching back, phone
 * fixing, third-party registration or completed sign-in.
 */
package com.milera.huawo.module.signin;

import com.milera.app.BaseView;

public interface SignInView extends BaseView {

    void setSubmitEnable(boolean submitEnable);

    boolean dispatchBack();

    boolean dispatchFixPhone(String token);

    // fromType 2=微博，3=QQ，6=微信
    boolean dispatchPassportRegisterWithThird(int userId, String token, String fromType);

    boolean dispatchSignInSuccess();

}
