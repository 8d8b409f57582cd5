/*
 * Loads one reward's detail for the view and handles its back requests. loadDetail requests the
 * detail with the view's id and the session auth, prunes the accepted submissions, then on the
 * main thread validates the response and passes the reward and the current user id to showDetail.
 * Failures become toasts. onBackClick defers its work through runAfterInit and forwards to
 * dispatchBack only when the presenter's click tag is marked.
 */
package com.milera.huawo.module.rewardoffereddetail;

import android.text.TextUtils;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedAccept;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RewardOfferedDetailPresenter extends BasePresenter<RewardOfferedDetailView> {
    public RewardOfferedDetailPresenter(RewardOfferedDetailView view) {
        super(view);
    }

    /**
     * These fields are set in onInitBackground and used by loadDetail, so loadDetail must not run
     * before it.
     */
    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;
    private SubscriptionHolder mSubscriptionHolder;
    @Override
    protected void onInitBackground() {
        super.onInitBackground();

        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        // The view may be gone by the time preparation finishes; in that case nothing is loaded.
        RewardOfferedDetailView view = getView();
        if (view == null) {
            return;
        }

        loadDetail();
    }

    public void loadDetail() {
        RewardOfferedDetailView view = getView();
        if (view == null) {
            return;
        }

        // The new request's subscription goes into mSubscriptionHolder; each call issues a fresh
        // request.
        mSubscriptionHolder.setSubscription(mDefaultApiService
                .getOrdersRewardOfferedDetail(view.getRewardOfferedId(), mSessionManager.getAuth())
                .flatMap(new Func1<ApiResponse<OrdersRewardOfferedResponse>, Observable<ApiResponse<OrdersRewardOfferedResponse>>>() {
                    @Override
                    public Observable<ApiResponse<OrdersRewardOfferedResponse>> call(ApiResponse<OrdersRewardOfferedResponse> response) {
                        // Filtering happens only when there is a non-empty accepted list; a null
                        // or empty list passes through unchanged.
                        if (response.response != null
                                && response.response.ordersRewardOffered != null
                                && response.response.ordersRewardOffered.ordersRewardAccepteds != null
                                && !response.response.ordersRewardOffered.ordersRewardAccepteds.isEmpty()) {
                            List<OrdersRewardOfferedAccept> tmpItems = response.response.ordersRewardOffered.ordersRewardAccepteds;
                            // The list is replaced with a new one and refilled with the entries
                            // that pass, so the response is edited in place before the view sees
                            // it. Example: of three entries where one has progress 0, two remain.
                            response.response.ordersRewardOffered.ordersRewardAccepteds = new ArrayList<>();
                            for (OrdersRewardOfferedAccept tmpItem : tmpItems) {
                                if (tmpItem == null) {
                                    continue;
                                }

                                if (TextUtils.isEmpty(tmpItem.getDrawingUrl())) {
                                    // 没有原图，则直接过滤掉
                                    continue;
                                }

                                // Besides the drawing URL checked above, an entry also needs a
                                // Drawing with flag set, an exStatus of exactly 0 and a progress
                                // above 0.
                                if (tmpItem.Drawing == null || !tmpItem.Drawing.flag) {
                                    continue;
                                }

                                if (tmpItem.exStatus != 0) {
                                    continue;
                                }

                                if (tmpItem.progress <= 0) {
                                    // 稿件进度不正确
                                    continue;
                                }

                                response.response.ordersRewardOffered.ordersRewardAccepteds.add(tmpItem);
                            }
                        }

                        // Wrapping the same response in just makes this flatMap act as a plain
                        // map.
                        return Observable.just(response);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<OrdersRewardOfferedResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The fallback toast appears only when the network helper reports that it
                        // showed no message for this error.
                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            ToastUtil.showMessage("服务器忙，请稍候再试");
                        }
                    }

                    @Override
                    public void onNext(ApiResponse<OrdersRewardOfferedResponse> response) {
                        RewardOfferedDetailView view = getView();
                        if (view == null) {
                            return;
                        }

                        // A validation failure throws a SimpleMessageException carrying the server
                        // message, or a generic one when none is present, so showDetail is
                        // skipped.
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            if (response.response != null && !TextUtils.isEmpty(response.response.message)) {
                                throw new SimpleMessageException(response.response.message);
                            } else {
                                throw new SimpleMessageException("服务器忙");
                            }
                        }

                        // The reward may still be null here; showDetail handles that case.
                        view.showDetail(response.response.ordersRewardOffered, mSessionManager.getUserId());
                    }
                }));
    }

    private final EventTag mEventClick = EventTag.newTag();
    public void onBackClick() {
        // The body is handed to runAfterInit, and the view is checked again inside because it may
        // have gone in the meantime.
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                RewardOfferedDetailView view = getView();
                if (view == null) {
                    return;
                }

                // When mark returns false, this press is dropped and dispatchBack is not called
                // for it.
                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                view.dispatchBack();
            }
        });
    }

}
