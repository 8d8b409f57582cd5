/*
 * Defines what the first reset-password presenter needs from its screen: the typed username, the
 * submit state, next-step navigation and back handling.
 */
package com.milera.huawo.module.signin.passport.resetstep1;

import com.milera.app.BaseView;

public interface ResetPasswordStep1View extends BaseView {

    String getUsername();

    void setSubmitEnable(boolean enable);

    void openNextWithPhone(String phone);

    void openNextWithEmail(String email);

    boolean dispatchBack();
}
