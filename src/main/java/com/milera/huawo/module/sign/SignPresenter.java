/*
 * Presenter for the sign screen. Once prepared, it checks the shared SessionManager and sends the
 * view to the main screen when the session is valid. Otherwise it turns the three button taps into
 * navigation calls. Each tap goes through runAfterInit and a shared click tag, so the view is told
 * to navigate only if it is still attached and mark accepts the tag.
 */
package com.milera.huawo.module.sign;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;
import com.milera.huawo.data.SessionManager;

public class SignPresenter extends BasePresenter<SignView> {

    private static final String TAG = "SignPresenter";
    /**
     * This is assigned only in onInitBackground, and validateSession reads it, so that hook must
     * have run before onPrepared.
     */
    private SessionManager mSessionManager;

    /**
     * One tag is shared by all three taps, so whatever mark decides for one tap also governs the
     * other two.
     */
    private final EventTag mEventClick = EventTag.newTag();

    public SignPresenter(SignView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
    }

    @Override
    public void onPrepared() {
        validateSession();
    }

    private void validateSession() {
        if (mSessionManager.isSessionValid()) {
            SignView view = getView();
            if (view != null) {
                // double check
                if (mSessionManager.isSessionValid()) {
                    // dispatch
                    view.openMain();
                }
            }
        }
    }

    public void onSignInClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignView view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mEventClick)) {
                        view.openSignIn();
                    }
                }
            }
        });
    }

    public void onSignUpClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignView view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mEventClick)) {
                        view.openSignUp();
                    }
                }
            }
        });
    }

    public void onProtocolClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignView view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mEventClick)) {
                        view.openProtocol();
                    }
                }
            }
        });
    }

}
