/*
 * Extends the sign-up presenter for the third-party screen: it turns the bind click into a view
 * call and takes the third-party uid and old user id from the view.
 */
package com.milera.huawo.module.signin.passport.registerwiththird;

import com.milera.huawo.module.signup.SignUpPresenter;

public class PassportRegisterWithThirdPresenter extends SignUpPresenter<PassportRegisterWithThirdView> {

    public PassportRegisterWithThirdPresenter(PassportRegisterWithThirdView view) {
        super(view);
    }

    public void onBindZcoolAccountClick() {
        // The click goes through runAfterInit and is dispatched only while a view is attached and
        // the event tag accepts mEventClick.
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PassportRegisterWithThirdView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBindZcoolAccount();
                }
            }
        });
    }

    @Override
    protected String getThirdUid() {
        PassportRegisterWithThirdView view = getView();
        // With no view attached, falls back to the base class value instead of returning null.
        return view == null ? super.getThirdUid() : view.getThirdUid();
    }

    @Override
    protected int getOldUserId() {
        PassportRegisterWithThirdView view = getView();
        return view == null ? super.getOldUserId() : view.getOldUserId();
    }
}
