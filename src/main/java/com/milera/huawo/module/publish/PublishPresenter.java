/*
 * Runs a publish screen where the user submits a photo, either free or with a reward amount that
 * must then be paid. All five click handlers go through one shared throttle tag, and each reads
 * its inputs back from the view. A zero amount uploads the photo and shows success. A positive
 * amount reuses or makes an upload, creates a reward order, fetches payment options and opens the
 * payment panel. Paying checks how the total is split between the balance and at most one
 * third-party channel, confirms with the server, then shows success or hands signing data to the
 * view; requests run on the io scheduler and results are handled on the Android main thread.
 */
package com.milera.huawo.module.publish;

import android.text.TextUtils;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.ixtenor.acommon.util.AvailableUtil;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.PhotoUploadHelper;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedResponse;
import com.milera.huawo.ext.api.entity.PaySignInfo;
import com.milera.huawo.ext.api.entity.PaySignInfoResponse;
import com.milera.huawo.ext.api.entity.PayWayInfo;
import com.milera.huawo.ext.api.entity.PayWayInfoResponse;
import com.milera.huawo.ext.api.entity.PhotoResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PublishPresenter extends BasePresenter<PublishView> {

    private static final String TAG = "PublishPresenter";

    /**
     * Single tag shared by all five click handlers, so when a mark is refused the event is dropped
     * whichever handler it came from.
     */
    private EventTag mClickEvent = EventTag.newTag();

    public PublishPresenter(PublishView view) {
        super(view);
    }

    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;
    private SubscriptionHolder mDefaultSubscriptionHolder;

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        PublishView view = getView();
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PublishView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(PublishPresenter.this.mClickEvent)) {
                    // too quickly
                    return;
                }

                // While the payment panel is open, back only closes it, and the screen is left
                // only when the panel is hidden.
                if (view.isPayInfoShown()) {
                    view.hidePayInfo();
                } else {
                    view.dispatchBack();
                }
            }
        });
    }

    public void onMoneySelectClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PublishView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(PublishPresenter.this.mClickEvent)) {
                    // too quickly
                    return;
                }

                view.showMoneySelector();
            }
        });
    }

    /**
     * Stores the chosen amount in the view, where onSubmitClick reads it back; it passes through
     * the same throttle as the clicks, so a pick made right after another click is dropped.
     */
    public void onMoneySelect(final int money) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PublishView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(PublishPresenter.this.mClickEvent)) {
                    // too quickly
                    return;
                }

                view.setMoney(money);
            }
        });
    }

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PublishView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(PublishPresenter.this.mClickEvent)) {
                    // too quickly
                    return;
                }

                // Inputs are read from the view at submit time rather than kept in the presenter.
                int time = view.getTime();
                int money = view.getMoney(); // 赏金, 单位: 元
                String photoUrl = view.getPhotoUrl();

                // A positive amount takes the paid reward flow, and zero or negative publishes
                // without payment; for example money 5 calls dispatchSubmitRewardOffered(url,
                // time, 5).
                if (money > 0) {
                    dispatchSubmitRewardOffered(photoUrl, time, money);
                } else {
                    dispatchSubmitNormal(photoUrl);
                }
            }
        });
    }

    /**
     * Uploads the photo and shows the success page once the server response validates. Returns
     * false only when the view is gone; true means it either toasted the photo error or started
     * the upload.
     */
    private boolean dispatchSubmitNormal(final String photoUrl) {
        CommonLog.d(TAG + " dispatchSubmitNormal photoUrl:" + photoUrl);
        PublishView view = getView();
        if (view == null) {
            return false;
        }

        // A null path is rejected before the loading indicator is shown, so there is nothing to
        // hide on this branch.
        if (photoUrl == null) {
            ToastUtil.showMessage("照片错误");
            return true;
        }

        view.showConfirmLoading();

        mDefaultSubscriptionHolder.setSubscription(new PhotoUploadHelper(mDefaultApiService)
                .uploadPhoto(photoUrl, 0, mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<PhotoResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        PublishView view = getView();
                        if (view == null) {
                            return;
                        }

                        // The fallback toast appears only when the helper did not already show a
                        // network message; loading is hidden on every error, including validation
                        // failures thrown from onNext.
                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            ToastUtil.showMessage("上传失败，请稍后再试");
                        }
                        view.hideConfirmLoading();
                    }

                    @Override
                    public void onNext(ApiResponse<PhotoResponse> photoResponse) {
                        PublishView view = getView();
                        if (view == null) {
                            return;
                        }

                        AvailableUtil.mustAvailable(PublishPresenter.this);

                        // RxJava wraps this subscriber on subscribe, so an exception thrown here
                        // reaches onError, which toasts and hides the loading indicator; the
                        // server's own message is preferred over the fallback text.
                        try {
                            photoResponse.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            if (photoResponse.response != null && !TextUtils.isEmpty(photoResponse.response.message)) {
                                throw new SimpleMessageException(photoResponse.response.message);
                            } else {
                                throw new SimpleMessageException("服务器忙");
                            }
                        }

                        view.hideConfirmLoading();

                        view.showPaySuccessPage();
                    }
                }));
        return true;
    }

    /**
     * Validated upload responses keyed by local photo path, filled only after validation succeeds,
     * so repeating a reward submit with the same photo skips the upload and reuses the stored
     * photo id.
     */
    private Map<String, ApiResponse<PhotoResponse>> mRewardOfferedUploadPhotos = new HashMap<>();

    /**
     * Chains photo upload, reward order creation and pay-way lookup into one request, then opens
     * the payment panel with the amount the server returned; its return value follows the same
     * rule as dispatchSubmitNormal.
     */
    private boolean dispatchSubmitRewardOffered(final String photoUrl, final int time, final int money) {
        CommonLog.d(TAG + " dispatchSubmitRewardOffered time:" + time + ", money:" + money + ", photo:" + photoUrl);
        PublishView view = getView();
        if (view == null) {
            return false;
        }

        if (photoUrl == null) {
            ToastUtil.showMessage("照片错误");
            return true;
        }

        view.showConfirmLoading();

        // Amount in yuan times 100, held in a one-element array so the inner functions can replace
        // it with the server's figure; for example 5 becomes 500 in the order request.
        final int[] moneys = new int[]{money * 100};

        mDefaultSubscriptionHolder.setSubscription(Observable.just(photoUrl)
                .map(new Func1<String, ApiResponse<PhotoResponse>>() {
                    @Override
                    public ApiResponse<PhotoResponse> call(String photoUrl) {
                        // Null on a cache miss, which the next step turns into a fresh upload.
                        return mRewardOfferedUploadPhotos.get(photoUrl);
                    }
                })
                .flatMap(new Func1<ApiResponse<PhotoResponse>, Observable<ApiResponse<PhotoResponse>>>() {
                    @Override
                    public Observable<ApiResponse<PhotoResponse>> call(final ApiResponse<PhotoResponse> photoResponse) {
                        // Uploads only when nothing is cached; the result is validated before it
                        // is stored, so a failed upload is never cached and is tried again on the
                        // next submit.
                        if (photoResponse == null) {
                            return new PhotoUploadHelper(mDefaultApiService)
                                    .uploadPhoto(photoUrl, 2, mSessionManager.getAuth())
                                    .flatMap(new Func1<ApiResponse<PhotoResponse>, Observable<ApiResponse<PhotoResponse>>>() {
                                        @Override
                                        public Observable<ApiResponse<PhotoResponse>> call(ApiResponse<PhotoResponse> photoResponse) {
                                            try {
                                                photoResponse.validateOrThrow();
                                            } catch (Validator.ValidateException e) {
                                                if (photoResponse.response != null && !TextUtils.isEmpty(photoResponse.response.message)) {
                                                    throw new SimpleMessageException(photoResponse.response.message);
                                                } else {
                                                    throw new SimpleMessageException("服务器忙");
                                                }
                                            }

                                            mRewardOfferedUploadPhotos.put(photoUrl, photoResponse);
                                            return Observable.just(photoResponse);
                                        }
                                    });
                        } else {
                            return Observable.just(photoResponse);
                        }
                    }
                })
                .flatMap(new Func1<ApiResponse<PhotoResponse>, Observable<ApiResponse<OrdersRewardOfferedResponse>>>() {
                    @Override
                    public Observable<ApiResponse<OrdersRewardOfferedResponse>> call(ApiResponse<PhotoResponse> photoResponse) {
                        // Creates the reward order from the agreed time, the amount currently in
                        // moneys and the uploaded photo's id.
                        return mDefaultApiService.getRewardOfferedOrder(time, moneys[0], photoResponse.response.photo.id, mSessionManager.getAuth())
                                .flatMap(new Func1<ApiResponse<OrdersRewardOfferedResponse>, Observable<ApiResponse<OrdersRewardOfferedResponse>>>() {
                                    @Override
                                    public Observable<ApiResponse<OrdersRewardOfferedResponse>> call(ApiResponse<OrdersRewardOfferedResponse> ordersRewardOfferedResponse) {
                                        // A validation failure becomes a SimpleMessageException,
                                        // which ends the whole chain in the subscriber's onError.
                                        try {
                                            ordersRewardOfferedResponse.validateOrThrow();
                                        } catch (Validator.ValidateException e) {
                                            if (ordersRewardOfferedResponse.response != null && !TextUtils.isEmpty(ordersRewardOfferedResponse.response.message)) {
                                                throw new SimpleMessageException(ordersRewardOfferedResponse.response.message);
                                            } else {
                                                throw new SimpleMessageException("服务器忙");
                                            }
                                        }

                                        // 保存后台返回的最新价格
                                        moneys[0] = ordersRewardOfferedResponse.response.ordersRewardOffered.money;

                                        return Observable.just(ordersRewardOfferedResponse);
                                    }
                                });
                    }
                })
                .flatMap(new Func1<ApiResponse<OrdersRewardOfferedResponse>, Observable<ApiResponse<PayWayInfoResponse>>>() {
                    @Override
                    public Observable<ApiResponse<PayWayInfoResponse>> call(ApiResponse<OrdersRewardOfferedResponse> ordersRewardOfferedResponse) {
                        // Asks for payment options for the id of the order just created; this
                        // response is validated in onNext rather than in the chain.
                        return mDefaultApiService.getPayWayInfo(2, ordersRewardOfferedResponse.response.ordersRewardOffered.id,
                                mSessionManager.getAuth());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<PayWayInfoResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        PublishView view = getView();
                        if (view == null) {
                            return;
                        }

                        // Any failure in upload, order creation or pay-way lookup lands here, so
                        // the loading indicator is cleared whichever step failed.
                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            ToastUtil.showMessage("服务器忙, 请稍候再试");
                        }
                        view.hideConfirmLoading();
                    }

                    @Override
                    public void onNext(ApiResponse<PayWayInfoResponse> payWayInfoResponseApiResponse) {
                        PublishView view = getView();
                        if (view == null) {
                            return;
                        }

                        try {
                            payWayInfoResponseApiResponse.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            if (payWayInfoResponseApiResponse.response != null && !TextUtils.isEmpty(payWayInfoResponseApiResponse.response.message)) {
                                throw new SimpleMessageException(payWayInfoResponseApiResponse.response.message);
                            } else {
                                throw new SimpleMessageException("服务器忙");
                            }
                        }

                        view.hideConfirmLoading();

                        final PayWayInfo payWayInfo = payWayInfoResponseApiResponse.response.payWayInfo;

                        // Shows the server's amount, not the one entered; for example a request of
                        // 500 answered with 450 displays 450.
                        view.showPayInfo(moneys[0], payWayInfo);
                    }
                }));
        return true;
    }

    /**
     * Called from the payment panel with the total and its split across the yue, ali and weixin
     * parts.
     */
    public void onPaySubmit(final int money, final int yuePayUsed, final int aliPayUsed, final int weixinPayUsed) {
        runAfterInit(true, new Runnable() {

            @Override
            public void run() {
                PublishView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(PublishPresenter.this.mClickEvent)) {
                    // too quickly
                    return;
                }

                dispatchPaySubmit(money, yuePayUsed, aliPayUsed, weixinPayUsed);
            }
        });
    }

    /**
     * Returns false without any request or message when the split is inconsistent or the view
     * holds no pay-way info; otherwise it sends confirmPay and returns true.
     */
    private boolean dispatchPaySubmit(final int money, final int yuePayUsed, int aliPayUsed, int weixinPayUsed) {
        PublishView view = getView();
        if (view == null) {
            return false;
        }

        // The parts must add up exactly: money 500 with yue 200 and ali 300 passes, while yue 200
        // and ali 200 fails.
        if (money != (yuePayUsed + aliPayUsed + weixinPayUsed)) {
            CommonLog.e(TAG + " pay value error money:" + money + ", yue:" + yuePayUsed + ", ali:" + aliPayUsed + ", weixin:" + weixinPayUsed);
            return false;
        }
        // At most one third-party channel may be used per payment, and the balance can be combined
        // with either.
        if (aliPayUsed > 0 && weixinPayUsed > 0) {
            CommonLog.e(TAG + " both alipay and weixin pay are > 0 ali:" + aliPayUsed + ", weixin:" + weixinPayUsed);
            return false;
        }


        // Order type and id come from the pay-way info the view kept from showPayInfo, so a closed
        // or reset panel stops the payment here.
        final PayWayInfo payWayInfo = view.getPayWayInfo();
        if (payWayInfo == null) {
            CommonLog.e(TAG + " pay way info not found.");
            return false;
        }

        view.showConfirmLoading();

        final boolean useAli = aliPayUsed > 0;
        final boolean useWeixin = weixinPayUsed > 0;

        // Way 1 or 2 picks ali or weixin and carries that channel's share; for example yue 200 and
        // ali 300 give way 1 with third money 300, while yue only leaves both at 0.
        int thidPayWay = 0;
        int thirdPayMoney = 0;
        if (useAli) {
            thidPayWay = 1;
            thirdPayMoney = aliPayUsed;
        } else if (useWeixin) {
            thidPayWay = 2;
            thirdPayMoney = weixinPayUsed;
        }

        mDefaultSubscriptionHolder.setSubscription(mDefaultApiService.confirmPay(
                0, 0, yuePayUsed, thidPayWay, thirdPayMoney, payWayInfo.orderType, payWayInfo.orderId, money, mSessionManager.getAuth()
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<PaySignInfoResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        PublishView view = getView();
                        if (view == null) {
                            return;
                        }

                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            ToastUtil.showMessage("服务器忙，请稍候再试");
                        }

                        view.hideConfirmLoading();
                    }

                    @Override
                    public void onNext(ApiResponse<PaySignInfoResponse> paySignInfoResponseApiResponse) {
                        AvailableUtil.mustAvailable(PublishPresenter.this);

                        PublishView view = getView();
                        if (view == null) {
                            return;
                        }

                        try {
                            paySignInfoResponseApiResponse.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            if (paySignInfoResponseApiResponse.response != null && !TextUtils.isEmpty(paySignInfoResponseApiResponse.response.message)) {
                                throw new SimpleMessageException(paySignInfoResponseApiResponse.response.message);
                            } else {
                                throw new SimpleMessageException("服务器忙，请稍候再试");
                            }
                        }

                        view.hideConfirmLoading();

                        // The choice uses the local split, and then onPayConfirmed dispatches on
                        // the server's thirdWay.
                        if (!useAli && !useWeixin) {
                            // 方式一, 使用余额支付, thidPayWay == 0
                            view.showPaySuccessPage();
                        } else {
                            onPayConfirmed(paySignInfoResponseApiResponse.response.paySignInfo);
                        }
                    }
                }));
        return true;
    }

    /**
     * Only thirdWay 1 and 2 are handled; any other value does nothing, after the loading indicator
     * was already hidden.
     */
    private void onPayConfirmed(PaySignInfo paySignInfo) {
        PublishView view = getView();
        if (view == null) {
            return;
        }

        switch (paySignInfo.thirdWay) { // 支付方式 1:支付宝 2:微信支付
            case 1: { // 支付宝
                ToastUtil.showMessage("请求支付宝支付中...");
                // The ali branch passes the whole sign value as one string.
                final String aliPaySignInfo = String.valueOf(paySignInfo.sign);
                view.startAliPay(aliPaySignInfo);
                break;
            }
            case 2: { // 微信支付
                ToastUtil.showMessage("请求微信支付中...");
                // The weixin branch expects sign to be a map; a missing key becomes the literal
                // string "null" through String.valueOf rather than a null argument.
                if (paySignInfo.sign instanceof Map) {
                    final Map map = (Map) paySignInfo.sign;

                    final String partnerId = String.valueOf(map.get("partnerId"));
                    final String prepayId = String.valueOf(map.get("prepayId"));
                    final String packageValue = String.valueOf(map.get("package"));
                    final String nonceStr = String.valueOf(map.get("nonceStr"));
                    final String timeStamp = String.valueOf(map.get("timeStamp"));
                    final String sign = String.valueOf(map.get("sign"));

                    view.startWeixinPay(partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
                } else {
                    // A non-map sign is only logged with a printed stack trace, and the view gets
                    // no further call.
                    CommonLog.e(TAG + " weixin pay pay sign info invalid");
                    new RuntimeException(String.valueOf(paySignInfo.sign)).printStackTrace();
                }
                break;
            }
        }
    }

}
