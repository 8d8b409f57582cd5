/*
 * Runs a checkout screen that turns a chosen amount into a server order and then into a payment.
 * An amount, either preset or typed, goes through dispatchSubmit, which creates an order, asks the
 * server for payment options and shows them in the view. The user's split between balance and one
 * third-party method then goes through dispatchPaySubmit, which confirms the payment and either
 * reports success or passes signed data to the view to start Alipay or WeChat Pay. Every click
 * handler waits for initialisation through runAfterInit and passes one shared click tag, and both
 * network chains are stored in the same subscription holder.
 */
package com.milera.huawo.module.spare;

import android.text.TextUtils;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.ixtenor.acommon.util.AvailableUtil;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.OrderSpareResponse;
import com.milera.huawo.ext.api.entity.PaySignInfo;
import com.milera.huawo.ext.api.entity.PaySignInfoResponse;
import com.milera.huawo.ext.api.entity.PayWayInfo;
import com.milera.huawo.ext.api.entity.PayWayInfoResponse;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every public handler drops the call when the view is already gone, so a click that arrives after
 * the screen is torn down does nothing.
 */
public class SparePresenter extends BasePresenter<SpareView> {

    private static final String TAG = "SparePresenter";

    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;
    private SubscriptionHolder mDefaultSubscriptionHolder;

    /**
     * One tag is shared by every click handler, so back, amount and pay clicks all pass the same
     * gate and a click is ignored whenever mark rejects it.
     */
    private EventTag mEventClick = EventTag.newTag();

    public SparePresenter(SpareView spareView) {
        super(spareView);
    }

    /**
     * The session, API service and subscription holder are created here, after the base
     * initialisation; the handlers reach them only through runAfterInit, so they are not used
     * before they exist.
     */
    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        SpareView view = getView();
    }

    /**
     * Back first closes an open payment panel, and only when none is shown does it hand the back
     * press to the view.
     */
    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SpareView view = getView();
                if (view == null) {
                    return;
                }
                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                if (view.isPayInfoShown()) {
                    view.hidePayInfo();
                } else {
                    view.dispatchBack();
                }
            }
        });
    }

    public void onOtherMoneyClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SpareView view = getView();
                if (view == null) {
                    return;
                }
                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                view.showMoneyInput();
            }
        });
    }

    /**
     * Validates a typed amount in whole yuan before submitting it; each rejected input only shows
     * a toast and leaves the input open.
     */
    public void onMoneyInputSubmit(final String text) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SpareView view = getView();
                if (view == null) {
                    return;
                }
                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                // Empty or null text is caught here, before parsing.
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.showMessage("请输入金额");
                    return;
                }

                try {
                    int money = Integer.parseInt(text);
                    // The amount is multiplied by 100 later, so anything above Integer.MAX_VALUE /
                    // 100 (21474836) is rejected: 21474837 * 100 would overflow int.
                    if (money > Integer.MAX_VALUE / 100) {
                        throw new NumberFormatException(text);
                    }
                    // A parsed value of zero or below, such as "-5", gets the "must be greater
                    // than 0" toast instead of the invalid-input one.
                    if (money > 0) {
                        view.dismissOtherMoneyInput();
                        dispatchSubmit(view.getDrawingItem(), money);
                    } else {
                        ToastUtil.showMessage("金额需大于0");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    ToastUtil.showMessage("请输入有效的金额");
                }
            }
        });
    }

    /**
     * Submits a preset amount, in yuan, for the drawing item the view currently holds.
     */
    public void submitWithMoney(final int money) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                final SpareView view = getView();
                if (view == null) {
                    return;
                }
                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                Drawing item = view.getDrawingItem();
                dispatchSubmit(item, money);
            }
        });
    }

    /**
     * Returns false only when the view is gone; a missing item still counts as handled, since the
     * user gets a toast.
     */
    private boolean dispatchSubmit(Drawing item, final int money) {
        CommonLog.d(TAG + " dispatchSubmit Drawing:" + item + ", money:" + money);
        final SpareView view = getView();
        if (view == null) {
            return false;
        }

        if (item == null) {
            ToastUtil.showMessage("数据错误，请重新打开页面");
            return true;
        }

        // The loading indicator shown here is hidden in onError or onNext of the chain below.
        view.showConfirmLoading();
        // A one-element array is used because the anonymous classes can only capture final locals
        // but need to update the amount; it starts as the amount in fen, so 12 yuan becomes 1200.
        final int moneys[] = new int[]{
                money * 100 // 转换单位为分
        };
        // Creates the order on the io scheduler, then fetches the payment options for the new
        // order's id; the result arrives on the main thread.
        mDefaultSubscriptionHolder.setSubscription(Observable.just(item).flatMap(new Func1<Drawing, Observable<ApiResponse<OrderSpareResponse>>>() {
            @Override
            public Observable<ApiResponse<OrderSpareResponse>> call(Drawing item) {
                return mDefaultApiService.getSpareOrder(moneys[0], item.id, mSessionManager.getAuth()).flatMap(new Func1<ApiResponse<OrderSpareResponse>, Observable<ApiResponse<OrderSpareResponse>>>() {
                    @Override
                    public Observable<ApiResponse<OrderSpareResponse>> call(ApiResponse<OrderSpareResponse> response) {
                        try {
                            // An exception thrown inside flatMap ends the chain and reaches
                            // onError, so an invalid order response never gets to the
                            // payment-options call.
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            if (response.response != null && !TextUtils.isEmpty(response.response.message)) {
                                throw new SimpleMessageException(response.response.message);
                            } else {
                                throw new SimpleMessageException("服务器忙");
                            }
                        }
                        // The amount the server recorded on the order replaces the requested one,
                        // and it is what the payment panel shows.
                        moneys[0] = response.response.ordersReward.money;
                        return Observable.just(response);
                    }
                });
            }
        }).flatMap(new Func1<ApiResponse<OrderSpareResponse>, Observable<ApiResponse<PayWayInfoResponse>>>() {
            @Override
            public Observable<ApiResponse<PayWayInfoResponse>> call(ApiResponse<OrderSpareResponse> response) {
                return mDefaultApiService.getPayWayInfo(3, response.response.ordersReward.id, mSessionManager.getAuth());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ApiResponse<PayWayInfoResponse>>() {
            @Override
            public void onCompleted() {
            }

            // Receives network failures and the rejections thrown by either validation step, and
            // always hides the loading indicator if the view is still there.
            @Override
            public void onError(Throwable e) {
                SpareView view = getView();
                if (view == null) {
                    return;
                }
                if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                    ToastUtil.showMessage("服务器忙, 请稍候再试");
                }
                view.hideConfirmLoading();
            }

            @Override
            public void onNext(ApiResponse<PayWayInfoResponse> response) {
                SpareView view = getView();
                if (view == null) {
                    return;
                }
                try {
                    // RxJava wraps subscribers passed to subscribe in a SafeSubscriber, so an
                    // exception thrown here is routed to onError, which hides the loading
                    // indicator and shows the toast.
                    response.validateOrThrow();
                } catch (Validator.ValidateException e) {
                    if (response.response != null && !TextUtils.isEmpty(response.response.message)) {
                        throw new SimpleMessageException(response.response.message);
                    } else {
                        throw new SimpleMessageException("服务器忙");
                    }
                }
                view.hideConfirmLoading();
                PayWayInfo payWayInfo = response.response.payWayInfo;
                view.showPayInfo(moneys[0], payWayInfo);
            }
        }));

        return true;
    }

    /**
     * The three parts are expected to add up to money, with at most one of the Alipay and WeChat
     * parts above zero.
     */
    public void onPaySubmit(final int money, final int yuePayUsed, final int aliPayUsed, final int weixinPayUsed) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                final SpareView view = getView();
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
     * Every check failure logs an error and returns false with no toast; the loading indicator is
     * shown only once all checks pass.
     */
    private boolean dispatchPaySubmit(final int money, final int yuePayUsed, final int aliPayUsed, final int weixinPayUsed) {
        SpareView view = getView();
        if (view == null) {
            return false;
        }

        // The split must match the total exactly; for example, 500 paid as balance 200 plus Alipay
        // 300 passes, but 200 plus 200 is rejected.
        if (money != yuePayUsed + aliPayUsed + weixinPayUsed) {
            CommonLog.e(TAG + " pay value error money:" + money + ", yue:" + yuePayUsed + ", ali:" + aliPayUsed + ", weixin:" + weixinPayUsed);
            return false;
        }

        if (aliPayUsed > 0 && weixinPayUsed > 0) {
            CommonLog.e(TAG + " both alipay and weixin pay are > 0 ali:" + aliPayUsed + ", weixin:" + weixinPayUsed);
            return false;
        }

        // The pay info comes from the view, which holds what showPayInfo received in the earlier
        // step.
        final PayWayInfo payWayInfo = view.getPayWayInfo();
        if (payWayInfo == null) {
            CommonLog.e(TAG + " pay way info not found.");
            return false;
        }

        view.showConfirmLoading();
        // The third-party method code is 1 for Alipay, 2 for WeChat and 0 for balance only,
        // followed by that method's amount; with balance 200 and Alipay 300 this sends 200, 1 and
        // 300.
        mDefaultSubscriptionHolder.setSubscription(mDefaultApiService.confirmPay(
                0,
                0,
                yuePayUsed,
                (aliPayUsed > 0 ? 1 : (weixinPayUsed > 0 ? 2 : 0)),
                (aliPayUsed > 0 ? aliPayUsed : (weixinPayUsed > 0 ? weixinPayUsed : 0)),
                payWayInfo.orderType,
                payWayInfo.orderId,
                money,
                mSessionManager.getAuth()
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ApiResponse<PaySignInfoResponse>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SpareView view = getView();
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
                AvailableUtil.mustAvailable(SparePresenter.this);
                SpareView view = getView();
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

                // When no third-party amount is used, the balance covers everything and the
                // confirmation alone completes the payment.
                if (aliPayUsed <= 0 && weixinPayUsed <= 0) {
                    // 直接支付成功
                    ToastUtil.showMessage("支付成功");
                    view.showPaySuccessPage();
                    return;
                }

                onPayConfirmed(response.response.paySignInfo);
            }
        }));
        return true;
    }

    /**
     * Starts the third-party payment from the signature data the server returned with the
     * confirmation.
     */
    private void onPayConfirmed(PaySignInfo paySignInfo) {
        SpareView view = getView();
        if (view == null) {
            return;
        }

        // Only codes 1 and 2 are handled; any other thirdWay value falls through the switch and
        // does nothing.
        switch (paySignInfo.thirdWay) {
            case 1: {// alipay
                ToastUtil.showMessage("请求支付宝支付中...");
                // The Alipay signature is passed on as text, whatever type the field holds.
                String sign = String.valueOf(paySignInfo.sign);
                view.startAliPay(sign);
                break;
            }
            case 2: { // weixin
                ToastUtil.showMessage("请求微信支付中...");
                // WeChat Pay needs the signature as a map of fields; any other shape is logged
                // with its contents and no payment is started.
                if (paySignInfo.sign instanceof Map) {
                    Map map = (Map) paySignInfo.sign;
                    // A key that is missing from the map becomes the string "null" through
                    // String.valueOf instead of raising an error.
                    String partnerId = String.valueOf(map.get("partnerId"));
                    String prepayId = String.valueOf(map.get("prepayId"));
                    String packageValue = String.valueOf(map.get("package"));
                    String nonceStr = String.valueOf(map.get("nonceStr"));
                    String timeStamp = String.valueOf(map.get("timeStamp"));
                    String sign = String.valueOf(map.get("sign"));

                    view.startWeixinPay(partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
                } else {
                    CommonLog.e(TAG + " weixin pay pay sign info invalid");
                    new RuntimeException(String.valueOf(paySignInfo.sign)).printStackTrace();
                }
                break;
            }
        }
    }

}
