/*
 * Presenter for the profile tab: it fetches the SessionManager singleton during background init,
 * shows the session user's profile once prepared if the session is valid, and turns toolbar clicks
 * into navigation calls on the view.
 */
package com.milera.huawo.module.main.profile;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;
import com.milera.huawo.data.SessionManager;

public class MainProfilePresenter extends BasePresenter<MainProfileView> {

    private SessionManager mSessionManager;
    /**
     * Both click handlers use this one tag, so settings and editor clicks pass through the same
     * mark check.
     */
    private EventTag mClickEvent = EventTag.newTag();

    public MainProfilePresenter(MainProfileView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
    }

    @Override
    public void onPrepared() {
        MainProfileView view = getView();
        // onPrepared reads mSessionManager, so it depends on onInitBackground having run first,
        // and no profile is requested when the view is gone or the session is invalid.
        if (view != null && mSessionManager.isSessionValid()) {
            view.showProfileFragment(mSessionManager.getUserId());
        }
    }

    public void onSettingsClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                MainProfileView view = getView();
                if (view != null) {
                    // The screen opens only when mark returns true for the shared tag.
                    if (getSimpleEventTag().mark(mClickEvent)) {
                        view.openSettingsView();
                    }
                }
            }
        });
    }

    public void onEditorClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                MainProfileView view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mClickEvent)) {
                        view.openEditorView();
                    }
                }
            }
        });
    }
}
