/*
 * Holds the latest order-notice badge counts for the app. loadBadge asks DefaultApiService on the
 * IO scheduler and gets the reply on the main thread. It validates the reply, replaces mBadge and
 * hands the stored badge to the optional listener. The subscription is passed to
 * mDefaultSubscriptionHolder. getBadge never returns null, because both the constructor and
 * setBadge substitute an empty OrderBadgeResponse.
 */
package com.milera.huawo.data;

import android.support.annotation.NonNull;

import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.OrderBadgeResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderBadgeManager {

    private static class InstanceHolder {
        private static final OrderBadgeManager sInstance = new OrderBadgeManager();
    }

    public static OrderBadgeManager getInstance() {
        return InstanceHolder.sInstance;
    }

    private OrderBadgeManager() {
        // Starts empty so getBadge is non-null before the first load completes.
        mBadge = new OrderBadgeResponse();
    }

    @NonNull
    private OrderBadgeResponse mBadge;

    private final SubscriptionHolder mDefaultSubscriptionHolder = new SubscriptionHolder();

    @NonNull
    public OrderBadgeResponse getBadge() {
        return mBadge;
    }

    private void setBadge(OrderBadgeResponse badge) {
        if (badge == null) {
            badge = new OrderBadgeResponse();
        }
        mBadge = badge;
    }

    /**
     * Clears only the local count; the next successful loadBadge replaces it with the server's
     * value.
     */
    public void clearUnreadBadge() {
        mBadge.unreadNum = 0;
    }

    public void loadBadge(DefaultApiService defaultApiService, SessionManager sessionManager, final OnBadgeLoadListener listener) {
        mDefaultSubscriptionHolder.setSubscription(
                defaultApiService.getOrderNoticesBadge(sessionManager.getUserId(), sessionManager.getAuth())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ApiResponse<OrderBadgeResponse>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(ApiResponse<OrderBadgeResponse> response) {
                                // A failed validation is rethrown as an unchecked exception;
                                // RxJava routes an exception thrown in onNext to onError, so a bad
                                // reply changes nothing.
                                try {
                                    response.validateOrThrow();
                                } catch (Validator.ValidateException e) {
                                    throw new RuntimeException(e);
                                }

                                setBadge(response.response);

                                if (listener != null) {
                                    // The listener gets the stored object, so a null payload
                                    // arrives as an empty badge rather than null.
                                    listener.onBadgeLoad(getBadge());
                                }
                            }
                        })
        );
    }

    public interface OnBadgeLoadListener {
        void onBadgeLoad(@NonNull OrderBadgeResponse badge);
    }

}
