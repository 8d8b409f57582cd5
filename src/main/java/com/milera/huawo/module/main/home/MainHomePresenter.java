/*
 * Backs the home screen's toolbar by keeping the notice badge current and handling the notice and
 * search buttons. onInitBackground fetches the session, API service and badge singletons that
 * later calls use. Each badge refresh draws the cached badge first. On request it then loads a
 * fresh badge from the server and draws it in the callback if the view still exists. New IM
 * messages redraw only the cached badge. The two click handlers share one tag passed to
 * getSimpleEventTag().mark, so a false result drops the click.
 */
package com.milera.huawo.module.main.home;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;
import com.milera.huawo.data.BadgeManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;

import java.util.List;

public class MainHomePresenter extends BasePresenter<MainHomeView> {
    private static final String TAG = "MainHomePresenter";

    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;
    private BadgeManager mBadgeManager;

    public MainHomePresenter(MainHomeView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mBadgeManager = BadgeManager.getInstance();
    }

    @Override
    public void onPrepared() {

    }

    /**
     * Passing true adds a server fetch after the cached badge is drawn. The IM listener passes
     * false, while the fragment's resume and visibility hooks pass true.
     */
    public void showBadgeInfo(final boolean loadServer) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                showBadgeInfoInternal(loadServer);
            }
        });
    }

    /**
     * Kept as one final instance so removeMessageListener receives the same object that
     * addMessageListener did. Only newly received messages redraw the badge; the other callbacks
     * ignore their events.
     */
    private final EMMessageListener mEMMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            showBadgeInfo(false);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {

        }
    };

    /**
     * 监听 IM 事件
     */
    public void registerImListener() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().chatManager().addMessageListener(mEMMessageListener);
            }
        });
    }

    /**
     * 解除 IM 事件监听
     */
    public void unregisterImListener() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().chatManager().removeMessageListener(mEMMessageListener);
            }
        });
    }

    private void showBadgeInfoInternal(boolean loadServer) {
        MainHomeView view = getView();
        if (view == null) {
            return;
        }

        // The cached badge is drawn at once, so the toolbar is updated before any network result
        // arrives.
        view.setNoticeNumber(mBadgeManager.getLastBadge());
        if (loadServer) {
            mBadgeManager.loadBadge(mDefaultApiService, mSessionManager, new BadgeManager.OnBadgeLoadListener() {
                @Override
                public void onBadgeLoad(BadgeManager.BadgeInfo badgeInfo) {
                    // The view is fetched again here because the fragment may have been destroyed
                    // while the load ran. A null view simply drops the loaded badge.
                    MainHomeView homeView = getView();
                    if (homeView == null) {
                        return;
                    }

                    homeView.setNoticeNumber(badgeInfo);
                }
            });
        }
    }

    /**
     * Shared by the notice and search handlers, so both are gated by the same mark call.
     */
    private final EventTag mEventClick = EventTag.newTag();

    public void onNoticeClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                MainHomeView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                dispatchNoticeClick();
            }
        });
    }

    private boolean dispatchNoticeClick() {
        MainHomeView view = getView();
        if (view == null) {
            return false;
        }

        // The badge is cleared before it is redrawn, so the toolbar shows the cleared badge before
        // the notice page opens.
        mBadgeManager.clearBadge();
        view.setNoticeNumber(mBadgeManager.getLastBadge());
        view.openNotice();
        return true;
    }

    public void onSearchClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                MainHomeView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                dispatchSearchClick();
            }
        });
    }

    private boolean dispatchSearchClick() {
        MainHomeView view = getView();
        if (view == null) {
            return false;
        }

        view.openSearch();
        return true;
    }

}
