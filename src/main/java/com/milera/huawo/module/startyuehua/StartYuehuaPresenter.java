/*
 * Drives a screen that places a paid order for a target user with a photo, then pays for it. A
 * submit click runs one chain: upload the photo (or reuse a cached upload for the same URL),
 * create the order, fetch that order's pay-way info, then show the amount and pay-way info on the
 * view. A later pay click checks how the total is split between balance and at most one
 * third-party channel. It then confirms the payment with the server and either shows the success
 * page or hands signing data to the view to launch Alipay or WeChat payment. Back, submit and pay
 * clicks all pass through the same event tag, and both network chains are stored in one
 * subscription holder.
 */
package com.milera.huawo.module.startyuehua;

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
import com.milera.huawo.ext.api.entity.OrderYuehuaResponse;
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

/**
 * Every callback re-reads getView() and stops when it is null, so a click or network result that
 * arrives after the view is gone does nothing.
 */
public class StartYuehuaPresenter extends BasePresenter<StartYuehuaView> {

    private static final String TAG = "StartYuehuaPresenter";

    /**
     * Shared by onBackClick, onSubmitClick and onPaySubmit; each handler proceeds only when
     * getSimpleEventTag().mark(mEventClick) returns true.
     */
    private EventTag mEventClick = EventTag.newTag();


    private DefaultApiService mDefaultApiService;
    private SubscriptionHolder mDefaultSubscriptionHolder;
    private SessionManager mSessionManager;

    /**
     * Maps a photo URL to its upload response. Only uploads that passed validateOrThrow are
     * stored, so a resubmit with the same URL skips the upload and goes straight to the order
     * request.
     */
    private Map<String, ApiResponse<PhotoResponse>> mUploadPhotos = new HashMap<>();

    public StartYuehuaPresenter(StartYuehuaView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();

        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();

        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        final StartYuehuaView view = getView();
        if (view == null) {
            return;
        }
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                final StartYuehuaView view = getView();
                if (view == null) {
                    return;
                }
                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                // Back first closes the pay-info panel if it is open, and only leaves the screen
                // when the panel is already hidden.
                if (view.isPayInfoShown()) {
                    view.hidePayInfo();
                    return;
                }
                view.dispatchBack();
            }
        });
    }

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                final StartYuehuaView view = getView();
                if (view == null) {
                    return;
                }
                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }
                // Money is read in fen, as the view contract states, and passed on unchanged;
                // dispatchSubmit divides it only for the order request.
                int money = view.getMoney();
                String photoUrl = view.getPhotoUrl();
                int targetUserId = view.getTargetUserId();

                dispatchSubmit(photoUrl, money, targetUserId);
            }
        });
    }

    /**
     * 1. 上传照片
     * 2. 订单提交
     * 3. 订单支付信息
     */
    private boolean dispatchSubmit(final String photoUrl, final int money, final int targetUserId) {
        CommonLog.d(TAG + " dispatchSubmit money:" + money + ", photo:" + photoUrl + ", targetUserId:" + targetUserId);
        StartYuehuaView view = getView();
        if (view == null) {
            return false;
        }

        // A null photo stops the flow with a toast before the loading indicator is shown, so
        // nothing needs hiding.
        if (photoUrl == null) {
            ToastUtil.showMessage("照片错误");
            return true;
        }

        view.showConfirmLoading();

        // A single-element array lets the anonymous callbacks replace the amount. It starts as the
        // view's money and is overwritten with the server's order amount before it reaches
        // showPayInfo.
        final int[] moneys = new int[1];
        moneys[0] = money;

        // Runs the upload, order and pay-way requests in sequence on the io scheduler and delivers
        // the final response on the main thread. An exception thrown at any step skips the
        // remaining steps and ends in onError.
        mDefaultSubscriptionHolder.setSubscription(Observable.just(photoUrl)
                .map(new Func1<String, ApiResponse<PhotoResponse>>() {
                    @Override
                    public ApiResponse<PhotoResponse> call(String s) {
                        // Returns the previous successful upload for this exact URL; null means
                        // the photo still has to be uploaded.
                        return mUploadPhotos.get(s);
                    }
                })
                .flatMap(new Func1<ApiResponse<PhotoResponse>, Observable<ApiResponse<PhotoResponse>>>() {
                    @Override
                    public Observable<ApiResponse<PhotoResponse>> call(ApiResponse<PhotoResponse> response) {
                        if (response == null) {
                            PhotoUploadHelper photoUploadHelper = new PhotoUploadHelper(mDefaultApiService);
                            return photoUploadHelper.uploadPhoto(photoUrl, 1, mSessionManager.getAuth())
                                    .flatMap(new Func1<ApiResponse<PhotoResponse>, Observable<ApiResponse<PhotoResponse>>>() {
                                        @Override
                                        public Observable<ApiResponse<PhotoResponse>> call(ApiResponse<PhotoResponse> response) {
                                            try {
                                                // A failed upload becomes a SimpleMessageException
                                                // carrying the server message when there is one,
                                                // else a generic busy text, and is never cached.
                                                response.validateOrThrow();
                                            } catch (Validator.ValidateException e) {
                                                if (response.response != null && !TextUtils.isEmpty(response.response.message)) {
                                                    throw new SimpleMessageException(response.response.message);
                                                } else {
                                                    throw new SimpleMessageException("服务器忙");
                                                }
                                            }
                                            // Caching only after validation means a later order
                                            // failure can be retried without uploading the photo
                                            // again.
                                            mUploadPhotos.put(photoUrl, response);
                                            return Observable.just(response);
                                        }
                                    });
                        } else {
                            return Observable.just(response);
                        }
                    }
                })
                .flatMap(new Func1<ApiResponse<PhotoResponse>, Observable<ApiResponse<OrderYuehuaResponse>>>() {
                    @Override
                    public Observable<ApiResponse<OrderYuehuaResponse>> call(ApiResponse<PhotoResponse> response) {
                        // Sends moneys[0] / 100 with integer division, so 1999 becomes 19 and the
                        // remainder is dropped; the photo id comes from the upload response.
                        return mDefaultApiService.getYuehuaOrder(targetUserId, moneys[0] / 100, response.response.photo.id, mSessionManager.getAuth())
                                .flatMap(new Func1<ApiResponse<OrderYuehuaResponse>, Observable<ApiResponse<OrderYuehuaResponse>>>() {
                                    @Override
                                    public Observable<ApiResponse<OrderYuehuaResponse>> call(ApiResponse<OrderYuehuaResponse> response) {
                                        try {
                                            response.validateOrThrow();
                                        } catch (Validator.ValidateException e) {
                                            if (response.response != null && !TextUtils.isEmpty(response.response.message)) {
                                                throw new SimpleMessageException(response.response.message);
                                            } else {
                                                throw new SimpleMessageException("服务器忙");
                                            }
                                        }
                                        // Replaces the entered amount with the order's amount from
                                        // the server, which is what the pay panel displays.
                                        moneys[0] = response.response.order.amount;
                                        return Observable.just(response);
                                    }
                                });
                    }
                })
                .flatMap(new Func1<ApiResponse<OrderYuehuaResponse>, Observable<ApiResponse<PayWayInfoResponse>>>() {
                    @Override
                    public Observable<ApiResponse<PayWayInfoResponse>> call(ApiResponse<OrderYuehuaResponse> response) {
                        // Pay-way info is requested for the newly created order's id; the leading
                        // argument is passed as is.
                        return mDefaultApiService.getPayWayInfo(1, response.response.order.id, mSessionManager.getAuth());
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
                        StartYuehuaView view = getView();
                        if (view == null) {
                            return;
                        }

                        // When showDefaultNetworkThrowableMessage returns false, a generic busy
                        // message is shown instead; the loading indicator is hidden either way.
                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            ToastUtil.showMessage("服务器忙, 请稍候再试");
                        }
                        view.hideConfirmLoading();
                    }

                    @Override
                    public void onNext(ApiResponse<PayWayInfoResponse> response) {
                        StartYuehuaView view = getView();
                        if (view == null) {
                            return;
                        }
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            if (response.response != null && !TextUtils.isEmpty(response.response.message)) {
                                throw new SimpleMessageException(response.response.message);
                            } else {
                                throw new SimpleMessageException("服务器忙");
                            }
                        }
                        view.hideConfirmLoading();

                        // moneys[0] now holds the server's order amount, not the value entered on
                        // the view.
                        PayWayInfo payWayInfo = response.response.payWayInfo;
                        view.showPayInfo(moneys[0], payWayInfo);
                    }
                }));

        return true;
    }

    /**
     * money is meant to equal yuePayUsed + aliPayUsed + weixinPayUsed; dispatchPaySubmit enforces
     * this and the one-channel rule.
     */
    public void onPaySubmit(final int money, final int yuePayUsed, final int aliPayUsed, final int weixinPayUsed) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                final StartYuehuaView view = getView();
                if (view == null) {
                    return;
                }
                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }
                dispatchPaySubmit(money, yuePayUsed, aliPayUsed, weixinPayUsed);
            }
        });
    }

    /**
     * 提交支付信息
     */
    private boolean dispatchPaySubmit(final int money, final int yuePayUsed, final int aliPayUsed, final int weixinPayUsed) {
        StartYuehuaView view = getView();
        if (view == null) {
            return false;
        }

        // 验证支付金额是否对应
        if (money != (yuePayUsed + aliPayUsed + weixinPayUsed)) {
            // A mismatch is only logged and returns false with no toast or loading change; for
            // example, money 5000 with parts 2000 + 2500 + 0 is rejected.
            CommonLog.e(TAG + " pay value error money:" + money + ", yue:" + yuePayUsed + ", ali:" + aliPayUsed + ", weixin:" + weixinPayUsed);
            return false;
        }

        // 不能同时使用支付宝和微信
        if (aliPayUsed > 0 && weixinPayUsed > 0) {
            // At most one third-party channel may carry an amount: Alipay 1000 with WeChat 1000 is
            // rejected silently, while 0 for both is allowed as a balance-only payment.
            CommonLog.e(TAG + " both alipay and weixin pay are > 0 ali:" + aliPayUsed + ", weixin:" + weixinPayUsed);
            return false;
        }

        // Order type and id come from the view's getPayWayInfo, so payment cannot proceed until
        // the view has that info.
        PayWayInfo payWayInfo = view.getPayWayInfo();
        if (payWayInfo == null) {
            CommonLog.e(TAG + " pay way info not found.");
            return false;
        }

        view.showConfirmLoading();

        boolean isAliPay = aliPayUsed > 0;
        boolean isWeixinPay = weixinPayUsed > 0;

        int balancePayMoney = yuePayUsed;
        // thirdWay 0 means balance only, 1 Alipay, 2 WeChat. For example, money 5000 split as
        // balance 2000 and Alipay 3000 sends balancePayMoney 2000, thirdWay 1 and thirdPayMoney
        // 3000.
        int thirdWay = 0;
        int thirdPayMoney = 0;
        if (isAliPay) {
            thirdWay = 1;
            thirdPayMoney = aliPayUsed;
        } else if (isWeixinPay) {
            thirdWay = 2;
            thirdPayMoney = weixinPayUsed;
        }

        int orderType = payWayInfo.orderType;
        int orderId = payWayInfo.orderId;

        // Copied into a final local so the callback can choose between the success page and
        // third-party payment.
        final int confirmedThirdWay = thirdWay;

        // The two leading zeros are passed unchanged; money is the full total, the same value the
        // three parts were checked against.
        mDefaultSubscriptionHolder.setSubscription(mDefaultApiService.confirmPay(0, 0, balancePayMoney, thirdWay, thirdPayMoney, orderType, orderId, money, mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<PaySignInfoResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        StartYuehuaView view = getView();
                        if (view == null) {
                            return;
                        }
                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            ToastUtil.showMessage("服务器忙，请稍候再试");
                        }
                        view.hideConfirmLoading();
                    }

                    @Override
                    public void onNext(ApiResponse<PaySignInfoResponse> response) {
                        AvailableUtil.mustAvailable(StartYuehuaPresenter.this);
                        StartYuehuaView view = getView();
                        if (view == null) {
                            return;
                        }
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            if (response.response != null && !TextUtils.isEmpty(response.response.message)) {
                                throw new SimpleMessageException(response.response.message);
                            } else {
                                throw new SimpleMessageException("服务器忙，请稍候再试");
                            }
                        }
                        view.hideConfirmLoading();
                        // Only a balance-only payment shows success right away; otherwise the
                        // outcome depends on the third-party payment the view starts.
                        if (confirmedThirdWay == 0) {
                            view.showPaySuccessPage();
                        } else {
                            onPayConfirmed(response.response.paySignInfo);
                        }
                    }
                }));
        return true;
    }

    /**
     * 支付请求成功，开始调用第三方支付
     */
    private void onPayConfirmed(PaySignInfo paySignInfo) {
        StartYuehuaView view = getView();
        if (view == null) {
            return;
        }
        // Switches on the thirdWay in the server's sign info, not on the locally chosen way. Any
        // value other than 1 or 2 starts nothing, and the loading indicator has already been
        // hidden.
        switch (paySignInfo.thirdWay) {
            case 1: {
                ToastUtil.showMessage("请求支付宝支付中...");
                // String.valueOf turns a null sign into the text "null" instead of failing.
                String sign = String.valueOf(paySignInfo.sign);
                view.startAliPay(sign);
                break;
            }
            case 2: {
                ToastUtil.showMessage("请求微信支付中...");

                // WeChat signing data must arrive as a map. Each field is read by key and
                // stringified, so a missing key becomes the text "null".
                if (paySignInfo.sign instanceof Map) {
                    Map paySign = (Map) paySignInfo.sign;
                    String partnerId = String.valueOf(paySign.get("partnerId"));
                    String prepayId = String.valueOf(paySign.get("prepayId"));
                    String _package = String.valueOf(paySign.get("package"));
                    String nonceStr = String.valueOf(paySign.get("nonceStr"));
                    String timeStamp = String.valueOf(paySign.get("timeStamp"));
                    String sign = String.valueOf(paySign.get("sign"));

                    view.startWeixinPay(partnerId, prepayId, _package, nonceStr, timeStamp, sign);
                } else {
                    CommonLog.e(TAG + " weixin pay pay sign info invalid");
                    // A non-map sign is logged with a stack trace and no payment starts, although
                    // the "requesting" toast has already been shown.
                    new RuntimeException(String.valueOf(paySignInfo.sign)).printStackTrace();
                }
                break;
            }
        }
    }

}
