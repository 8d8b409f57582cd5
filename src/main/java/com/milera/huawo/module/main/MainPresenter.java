/*
 * Drives the main screen. Once prepared, it checks the session: a valid one opens the home tab,
 * and also the username form when the stored user has no username, while an invalid one closes the
 * view. The bottom-navigation and back handlers each run through runAfterInit, fetch the view
 * again and pass a shared click tag to getSimpleEventTag().mark before acting, so a false result
 * drops the action. The username form's result comes back through onFillSessionUsernameResult,
 * which writes the name into the user snapshot and syncs it through the session manager.
 */
package com.milera.huawo.module.main;

import android.text.TextUtils;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.entity.User;

public class MainPresenter extends BasePresenter<MainView> {
    private static final String TAG = "MainPresenter";

    /**
     * Assigned only in onInitBackground, so checkSessionOrShowStart and
     * dispatchFillSessionUsernameResult both rely on that having run before they read it.
     */
    private SessionManager mSessionManager;

    public MainPresenter(MainView view) {
        super(view);
    }

    @Override
    public void onPrepared() {
        checkSessionOrShowStart();
    }

    /**
     * 检测登录状态，没有登录或登录无效的时候，结束当前页面。
     */
    private void checkSessionOrShowStart() {
        MainView view = getView();
        if (view == null) {
            return;
        }

        // A valid session switches to the home tab first. The username prompt opens on top of it
        // only when the snapshot's username is null or empty.
        if (mSessionManager.isSessionValid()) {
            // 跳到默认首页页面
            onBottomHomeClick();

            User u = mSessionManager.getUserSnap();
            if (TextUtils.isEmpty(u.username)) {
                view.openToFillSessionUsername();
            }
        }else {
            view.finishView();
        }
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
    }

    /**
     * One tag is shared by the three tab handlers and the back handler, so all four are gated by
     * the same mark call and a false result drops whichever click triggered it.
     */
    private final EventTag mEventClick = EventTag.newTag();

    /**
     * 点击底部导航的首页
     */
    public void onBottomHomeClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                MainView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                view.showHome();
            }
        });
    }

    /**
     * 点击底部导航的发布入口
     */
    public void onBottomPublishClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                MainView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                view.showPublish();
            }
        });
    }

    /**
     * 点击底部导航的自己
     */
    public void onBottomProfileClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                MainView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                view.showProfile();
            }
        });
    }

    /**
     * 点击返回按钮
     */
    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                MainView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                // Back closes an open publish page before anything else. The press goes on to the
                // view only when publish is not shown, and dispatchBack's return value is ignored
                // here.
                if (view.isPublishShown()) {
                    // 隐藏 publish 页面，如果 publish 页面是展示的
                    view.hidePublish();
                    return;
                }

                view.dispatchBack();
            }
        });
    }

    public void onFillSessionUsernameResult(final String username) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                dispatchFillSessionUsernameResult(username);
            }
        });
    }

    /**
     * Returns false for a missing view, a null or empty name, or a null user snapshot. It returns
     * true only after the snapshot's username is replaced and syncUserInfo has been called with
     * it.
     */
    private boolean dispatchFillSessionUsernameResult(String username) {
        CommonLog.d(TAG + " dispatchFillSessionUsernameResult " + username);
        MainView view = getView();
        if (view == null || TextUtils.isEmpty(username)) {
            return false;
        }

        User u = mSessionManager.getUserSnap();
        if (u != null) {
            u.username = username;
            mSessionManager.syncUserInfo(u, true);
            return true;
        }

        return false;
    }

}
