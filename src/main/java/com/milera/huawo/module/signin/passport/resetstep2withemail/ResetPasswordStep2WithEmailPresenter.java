/*
 * Decides when the email step's submit button is enabled and what submit does. onPrepared runs a
 * silent email-pattern check to set the button. A submit click validates again with a toast, then
 * opens a mail web address built from the domain of the address. Back and submit share one event
 * tag, so each click must pass the same mark check before acting.
 */
package com.milera.huawo.module.signin.passport.resetstep2withemail;

import android.text.TextUtils;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.util.RegexUtil;
import com.milera.app.BasePresenter;
import com.milera.app.ToastUtil;

public class ResetPasswordStep2WithEmailPresenter extends BasePresenter<ResetPasswordStep2WithEmailView> {
    private static final String TAG = "ResetPasswordStep2WithEmailPresenter";

    public ResetPasswordStep2WithEmailPresenter(ResetPasswordStep2WithEmailView view) {
        super(view);
    }

    @Override
    public void onPrepared() {
        ResetPasswordStep2WithEmailView view = getView();
        if (view != null) {
            onViewContentChanged();
        }
    }

    /**
     * Submit and back both mark this one tag. Whenever mark reports false, the click is dropped
     * without acting.
     */
    protected final EventTag mEventClick = EventTag.newTag();

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ResetPasswordStep2WithEmailView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                submit();
            }
        });
    }

    /**
     * Validation runs first with messages on, so an address that fails the pattern shows a toast
     * and opens nothing.
     */
    private void submit() {
        if (!validate(true)) {
            return;
        }

        ResetPasswordStep2WithEmailView view = getView();
        if (view == null) {
            return;
        }

        String email = view.getEmail();
        try {
            int indexAt = email.lastIndexOf('@');
            String mailUrlSuffix = email.substring(indexAt + 1);
            if (!TextUtils.isEmpty(mailUrlSuffix)) {
                String mailUrl = "http://mail." + mailUrlSuffix;
                // The boolean returned by openView is ignored, so a failure to open leaves the
                // screen unchanged with no message.
                view.openView(mailUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ResetPasswordStep2WithEmailView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                view.dispatchBack();
            }
        });
    }

    /**
     * showMessage is true only for submit, which toasts "需要邮箱". The silent false form is used for
     * button state. A missing view counts as invalid.
     */
    protected boolean validate(boolean showMessage) {
        ResetPasswordStep2WithEmailView view = getView();
        if (view == null) {
            return false;
        }

        if (!RegexUtil.isEmail(view.getEmail())) {
            if (showMessage) {
                ToastUtil.showMessage("需要邮箱");
            }
            return false;
        }

        return true;
    }

    /**
     * Only onPrepared calls this here, because the address never changes on this screen.
     */
    public void onViewContentChanged() {
        ResetPasswordStep2WithEmailView view = getView();
        if (view == null) {
            return;
        }

        if (validate(false)) {
            view.setSubmitEnable(true);
        } else {
            view.setSubmitEnable(false);
        }
    }

}
