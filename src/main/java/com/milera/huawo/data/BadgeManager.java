/*
 * Keeps one shared badge record that holds a server badge count and an unread chat count.
 * loadBadge fetches the server count on an IO thread, stores it on the main thread, then gives the
 * listener a snapshot from getLastBadge. getLastBadge re-reads the unread count from the Hyphenate
 * chat client, but only once setHuanxinManager has received a non-null manager. Callers always
 * receive copies, never the shared record.
 */
package com.milera.huawo.data;

import android.support.annotation.NonNull;

import com.hyphenate.chat.EMClient;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.BadgeResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BadgeManager {

    public static BadgeManager getInstance() {
        return InstanceHolder.sInstance;
    }

    private static class InstanceHolder {
        private static final BadgeManager sInstance = new BadgeManager();
    }

    private final BadgeInfo mBadgeInfo = new BadgeInfo();
    private HuanxinManager mHuanxinManager;

    public static class BadgeInfo {
        public int badge;
        public int imUnreadCount;

        /**
         * A null source yields a record with both counts at zero.
         */
        private static BadgeInfo copy(BadgeInfo badgeInfo) {
            BadgeInfo newInfo = new BadgeInfo();
            if (badgeInfo != null) {
                newInfo.badge = badgeInfo.badge;
                newInfo.imUnreadCount = badgeInfo.imUnreadCount;
            }
            return newInfo;
        }
    }

    private BadgeManager() {
    }

    @NonNull
    public BadgeInfo getLastBadge() {
        // Until a HuanxinManager is set, imUnreadCount keeps its last stored value, which starts
        // at 0.
        if (mHuanxinManager != null) {
            mBadgeInfo.imUnreadCount = EMClient.getInstance().chatManager().getUnreadMsgsCount();
        }

        // Returning a copy stops callers from changing the shared record; each call allocates a
        // new BadgeInfo.
        return BadgeInfo.copy(mBadgeInfo);
    }

    public void setHuanxinManager(HuanxinManager huanxinManager) {
        mHuanxinManager = huanxinManager;
    }

    private void setBadge(int badge) {
        mBadgeInfo.badge = badge;
    }

    /**
     * Only the server badge is reset; imUnreadCount is re-read from the chat client on the next
     * getLastBadge.
     */
    public void clearBadge() {
        setBadge(0);
    }

    private final SubscriptionHolder mDefaultSubscriptionHolder = new SubscriptionHolder();

    public void loadBadge(DefaultApiService apiService, SessionManager sessionManager, final OnBadgeLoadListener onBadgeLoadListener) {
        mDefaultSubscriptionHolder.setSubscription(apiService.getBadge(sessionManager.getUserId(), sessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<BadgeResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ApiResponse<BadgeResponse> response) {
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // An exception thrown here ends up in the empty onError above, so a
                            // failed response leaves the stored badge unchanged and the listener
                            // is not called.
                            throw new RuntimeException(e);
                        }

                        int newBadge = response.response.badge;
                        setBadge(newBadge);
                        if (onBadgeLoadListener != null) {
                            // The listener gets, on the main thread, a copy that also carries a
                            // freshly read unread chat count.
                            onBadgeLoadListener.onBadgeLoad(getLastBadge());
                        }
                    }
                }));
    }

    public interface OnBadgeLoadListener {
        void onBadgeLoad(BadgeInfo badgeInfo);
    }

}
