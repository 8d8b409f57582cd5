/*
 * Drives the screen for publishing a reward-offered order and paying for it. Click handlers run
 * through runAfterInit and one shared event tag before driving the view. Submit sends the photo
 * path, time and money through one Rx chain: it uploads the photo unless that path is cached,
 * creates the order, fetches pay-way info and shows it. Pay submit checks the split between
 * balance and one third-party way, confirms payment, and then either shows success or passes the
 * returned sign to the matching view call. Both chains go through one subscription holder, and the
 * services they use are set in onInitBackground.
 */
package com.milera.huawo.module.publishrewardoffered;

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

public class PublishRewardOfferedPresenter extends BasePresenter<PublishRewardOfferedView> {

    private static final String TAG = "PublishRewardOfferedPresenter";

    /**
     * One tag shared by every click handler below; each handler acts only when
     * getSimpleEventTag().mark returns true for it.
     */
    private EventTag mEventClick = EventTag.newTag();

    private SessionManager mSessionManager;

    private DefaultApiService mDefaultApiService;
    private SubscriptionHolder mDefaultSubscriptionHolder;

    public PublishRewardOfferedPresenter(PublishRewardOfferedView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();

        // Sets the session, the API service and the subscription holder that dispatchSubmit and
        // dispatchPaySubmit read; the public handlers reach those methods through runAfterInit.
        mSessionManager = SessionManager.getInstance();

        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        PublishRewardOfferedView view = getView();
        if (view == null) {
            return;
        }

    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PublishRewardOfferedView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {
                    // Back first closes the pay info panel if it is open; only a later back leaves
                    // the screen.
                    if (view.isPayInfoShown()) {
                        view.hidePayInfo();
                    } else {
                        view.dispatchBack();
                    }
                }
            }
        });
    }

    public void onItemTimeClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PublishRewardOfferedView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {
                    view.showTimeSelector();
                }
            }
        });
    }

    public void onItemMoneyClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PublishRewardOfferedView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {
                    view.showMoneySelector();
                }
            }
        });
    }

    public void onMoneySelect(final int money) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PublishRewardOfferedView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {
                    // A zero or negative choice opens the custom amount input instead of setting a
                    // value; for example, 0 calls showMoneyInput.
                    if (money > 0) {
                        view.setMoney(money);
                    } else {
                        view.showMoneyInput();
                    }
                }
            }
        });
    }

    public void onTimeSelect(final int time) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PublishRewardOfferedView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {
                    // Non-positive values are ignored, so the view keeps its current time.
                    if (time > 0) {
                        view.setTime(time);
                    }
                }
            }
        });
    }

    public void onMoneyInputSubmit(final String text) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PublishRewardOfferedView view = getView();
                if (view == null) {
                    return;
                }

                // Null or empty text only shows the prompt and never reaches the parser.
                if (getSimpleEventTag().mark(mEventClick)) {
                    if (TextUtils.isEmpty(text)) {
                        ToastUtil.showMessage("请输入金额");
                    } else {
                        try {
                            int value = Integer.parseInt(text);
                            // Bounds the value so the later money * 100 in dispatchSubmit cannot
                            // overflow int; anything above 21474836 (MAX_VALUE / 100) is treated
                            // like unparsable text.
                            if (value > Integer.MAX_VALUE / 100) {
                                throw new NumberFormatException(text);
                            }
                            // Only amounts above 200 are accepted: "200" shows the minimum
                            // message, while "201" calls setMoney(201).
                            if (value <= 200) {
                                ToastUtil.showMessage("金额需大于 200 元");
                            } else {
                                view.setMoney(value);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            ToastUtil.showMessage("请输入有效的金额");
                        }
                    }
                }
            }
        });
    }

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PublishRewardOfferedView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {

                    // Values are read back from the view at submit time, not kept from the earlier
                    // select events.
                    int time = view.getTime();
                    int money = view.getMoney();
                    String photo = view.getPhotoUrl();

                    dispatchSubmit(photo, time, money);
                }
            }
        });
    }

    // already uploaded photos, keyed by local path
    private Map<String, ApiResponse<PhotoResponse>> mUploadPhotos = new HashMap<>();

    /**
     * Returns false only when the view is gone; a null photo shows a message and returns true
     * without starting the chain. Otherwise the chain runs on the io scheduler and delivers on the
     * main thread. Each flatMap step turns a failed validation into a SimpleMessageException
     * carrying the server message or a fixed fallback text, which ends the chain in onError.
     */
    private boolean dispatchSubmit(final String photo, final int time, int money) {
        CommonLog.d(TAG + " dispatchSubmit time:" + time + ", money:" + money + ", photo:" + photo);

        PublishRewardOfferedView view = getView();
        if (view == null) {
            return false;
        }

        // Only null is caught here; an empty path goes on to the cache lookup and the upload.
        if (photo == null) {
            ToastUtil.showMessage("照片错误");
            return true;
        }

        view.showConfirmLoading();

        // One-element array so the anonymous functions can replace the amount. It starts as money
        // scaled by 100 (300 becomes 30000), is sent with the order request, and is then
        // overwritten with the money returned for the created order before showPayInfo reads it.
        final int[] moneys = new int[]{money * 100};

        String filePath = photo;
        mDefaultSubscriptionHolder.setSubscription(
                Observable.just(filePath)
                .map(new Func1<String, ApiResponse<PhotoResponse>>() {
                    @Override
                    public ApiResponse<PhotoResponse> call(String filePath) {
                        // A path that was uploaded and validated earlier reuses its response, so
                        // submitting again after a later step fails does not upload the photo
                        // again.
                        ApiResponse<PhotoResponse> uploadResp = mUploadPhotos.get(filePath);
                        return uploadResp;
                    }
                })
                .flatMap(new Func1<ApiResponse<PhotoResponse>, Observable<ApiResponse<PhotoResponse>>>() {
                    @Override
                    public Observable<ApiResponse<PhotoResponse>> call(ApiResponse<PhotoResponse> uploadResp) {
                        if (uploadResp == null) {
                            return new PhotoUploadHelper(mDefaultApiService).uploadPhoto(photo, 2, mSessionManager.getAuth())
                                    .flatMap(new Func1<ApiResponse<PhotoResponse>, Observable<ApiResponse<PhotoResponse>>>() {
                                        @Override
                                        public Observable<ApiResponse<PhotoResponse>> call(ApiResponse<PhotoResponse> apiResponse) {
                                            try {
                                                apiResponse.validateOrThrow();
                                            } catch (Validator.ValidateException e) {
                                                if (apiResponse.response != null && !TextUtils.isEmpty(apiResponse.response.message)) {
                                                    throw new SimpleMessageException(apiResponse.response.message);
                                                }
                                                throw new SimpleMessageException("服务器忙");
                                            }
                                            // Stored only after validation passes, so a failed
                                            // upload is tried again on the next submit.
                                            mUploadPhotos.put(photo, apiResponse);
                                            return Observable.just(apiResponse);
                                        }
                                    });
                        }

                        return Observable.just(uploadResp);
                    }
                }).flatMap(new Func1<ApiResponse<PhotoResponse>, Observable<ApiResponse<OrdersRewardOfferedResponse>>>() {
                    @Override
                    public Observable<ApiResponse<OrdersRewardOfferedResponse>> call(ApiResponse<PhotoResponse> photoResponse) {
                        // Uses the photo id from the upload response, whether cached or fresh,
                        // together with the scaled amount.
                        return mDefaultApiService.getRewardOfferedOrder(time, moneys[0], photoResponse.response.photo.id, mSessionManager.getAuth())
                                .flatMap(new Func1<ApiResponse<OrdersRewardOfferedResponse>, Observable<ApiResponse<OrdersRewardOfferedResponse>>>() {
                                    @Override
                                    public Observable<ApiResponse<OrdersRewardOfferedResponse>> call(ApiResponse<OrdersRewardOfferedResponse> apiResponse) {
                                        try {
                                            apiResponse.validateOrThrow();
                                        } catch (Validator.ValidateException e) {
                                            if (apiResponse.response != null && !TextUtils.isEmpty(apiResponse.response.message)) {
                                                throw new SimpleMessageException(apiResponse.response.message);
                                            }
                                            throw new SimpleMessageException("服务器忙");
                                        }

                                        moneys[0] = apiResponse.response.ordersRewardOffered.money;
                                        return Observable.just(apiResponse);
                                    }
                                });
                    }
                }).flatMap(new Func1<ApiResponse<OrdersRewardOfferedResponse>, Observable<ApiResponse<PayWayInfoResponse>>>() {
                    @Override
                    public Observable<ApiResponse<PayWayInfoResponse>> call(ApiResponse<OrdersRewardOfferedResponse> apiResponse) {
                        // The created order's id ties the pay-way lookup to this order.
                        return mDefaultApiService.getPayWayInfo(2, apiResponse.response.ordersRewardOffered.id, mSessionManager.getAuth());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ApiResponse<PayWayInfoResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        PublishRewardOfferedView view = getView();
                        if (view == null) {
                            return;
                        }

                        // Falls back to a generic message when the default network handler does
                        // not report this throwable; the loading state is cleared in either case.
                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            ToastUtil.showMessage("服务器忙, 请稍候再试");
                        }

                        view.hideConfirmLoading();
                    }

                    @Override
                    public void onNext(ApiResponse<PayWayInfoResponse> getPayWayInfoResponseApiResponse) {
                        PublishRewardOfferedView view = getView();
                        if (view == null) {
                            return;
                        }

                        try {
                            getPayWayInfoResponseApiResponse.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            if (getPayWayInfoResponseApiResponse.response != null && !TextUtils.isEmpty(getPayWayInfoResponseApiResponse.response.message)) {
                                throw new SimpleMessageException(getPayWayInfoResponseApiResponse.response.message);
                            }
                            throw new SimpleMessageException("服务器忙");
                        }

                        // Loading is cleared only after validation has passed.
                        view.hideConfirmLoading();

                        PayWayInfo info = getPayWayInfoResponseApiResponse.response.payWayInfo;
                        // Shows the amount returned with the order, not the locally scaled one.
                        view.showPayInfo(moneys[0], info);

                    }
                })
        );
        return true;
    }

    public void onReadmeClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PublishRewardOfferedView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {
                    view.openReadme();
                }
            }
        });
    }

    /**
     * Checks the split before any request: total must equal yue + alipay + weixin, and at most one
     * of alipay and weixin may be positive. For example, 500 = 200 + 300 + 0 passes, while 500
     * with 200 + 200 + 0, or with alipay and weixin both 100, fails. It also needs the pay-way
     * info the view holds. Each failed check logs and returns false, with no request and no toast.
     */
    private boolean dispatchPaySubmit(int total, int yue, int alipay, int weixin) {
        PublishRewardOfferedView view = getView();
        if (view == null)
            return false;

        if (total != yue + alipay + weixin) {
            CommonLog.e(TAG + " pay value error money:" + total + ", yue:" + yue + ", ali:" + alipay + ", weixin:" + weixin);
            return false;
        }

        if (alipay > 0 && weixin > 0) {
            CommonLog.e(TAG + " both alipay and weixin pay are > 0 ali:" + alipay + ", weixin:" + weixin);
            return false;
        }

        PayWayInfo payWayInfo = view.getPayWayInfo();
        if (payWayInfo == null) {
            CommonLog.e(TAG + " pay way info not found.");
            return false;
        }

        view.showConfirmLoading();

        final boolean usedAlipay = alipay > 0;
        final boolean usedWeixin = weixin > 0;

        int balancePayMoney = yue;
        // thirdWay stays 0 when only balance pays; 1 goes with alipay and 2 with weixin, and
        // onPayConfirmed reads the same codes back from PaySignInfo.thirdWay.
        int thirdWay = 0;
        int thirdPayMoney = 0;
        if (usedAlipay) {
            // 支付宝
            thirdWay = 1;
            thirdPayMoney = alipay;
        } else if (usedWeixin) {
            // 微信
            thirdWay = 2;

            thirdPayMoney = weixin;
        }

        // Order type and id come from the pay-way info the view holds, so this confirms the order
        // shown by dispatchSubmit.
        mDefaultSubscriptionHolder.setSubscription(mDefaultApiService.confirmPay(0, 0,
                balancePayMoney,
                thirdWay,
                thirdPayMoney,
                payWayInfo.orderType,
                payWayInfo.orderId,
                total,
                mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<PaySignInfoResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        PublishRewardOfferedView view = getView();
                        if (view == null)
                            return;

                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            ToastUtil.showMessage("服务器忙，请稍候再试");
                        }

                        view.hideConfirmLoading();
                    }

                    @Override
                    public void onNext(ApiResponse<PaySignInfoResponse> paySignInfoResponseApiResponse) {
                        AvailableUtil.mustAvailable(PublishRewardOfferedPresenter.this);

                        PublishRewardOfferedView view = getView();
                        if (view == null)
                            return;

                        try {
                            paySignInfoResponseApiResponse.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            if (paySignInfoResponseApiResponse.response != null && !TextUtils.isEmpty(paySignInfoResponseApiResponse.response.message)) {
                                throw new SimpleMessageException(paySignInfoResponseApiResponse.response.message);
                            }
                            throw new SimpleMessageException("服务器忙，请稍候再试");
                        }

                        view.hideConfirmLoading();

                        // The flags captured before the request decide the outcome. For example,
                        // total 500 paid with yue 500 ends at the success page, while yue 200 plus
                        // alipay 300 goes on to the third-party step.
                        if (!usedWeixin && !usedAlipay) {
                            // 全部余额支付，不需要唤起第三方支付
                            view.showPaySuccessPage();
                        } else {
                            onPayConfirmed(paySignInfoResponseApiResponse.response.paySignInfo);
                        }
                    }
                })
        );

        return true;
    }

    public void onPaySubmit(final int money, final int yue, final int alipay, final int weixin) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PublishRewardOfferedView view = getView();
                if (view == null) {
                    return;
                }

                // Arguments pass unchanged to dispatchPaySubmit, and its false results are ignored
                // here.
                if (getSimpleEventTag().mark(mEventClick)) {
                    dispatchPaySubmit(money, yue, alipay, weixin);
                }
            }
        });

    }

    private void onPayConfirmed(PaySignInfo paySignInfo) {
        PublishRewardOfferedView view = getView();
        if (view == null)
            return;

        // Switches on the way the server reports, not on the local flags; any value other than 1
        // or 2 does nothing.
        switch (paySignInfo.thirdWay) {
            case 1:
                ToastUtil.showMessage("请求支付宝支付中...");
                // The sign is passed in its string form, whatever type it was parsed as.
                String sign = String.valueOf(paySignInfo.sign);
                view.startAliPay(sign);
                break;

            case 2:
                ToastUtil.showMessage("请求微信支付中...");
                // The weixin sign must be a map. Each field is read by key, and String.valueOf
                // turns a missing key into the text "null" instead of failing.
                if (paySignInfo.sign instanceof Map) {
                    Map<String, Object> signMap = (Map<String, Object>) paySignInfo.sign;
                    String partnerId = String.valueOf(signMap.get("partnerId"));
                    String prepayId = String.valueOf(signMap.get("prepayId"));
                    String packageValue = String.valueOf(signMap.get("package"));
                    String nonceStr = String.valueOf(signMap.get("nonceStr"));
                    String timeStamp = String.valueOf(signMap.get("timeStamp"));
                    String signStr = String.valueOf(signMap.get("sign"));
                    view.startWeixinPay(partnerId, prepayId, packageValue, nonceStr, timeStamp, signStr);
                } else {
                    CommonLog.e(TAG + " weixin pay pay sign info invalid");
                    // The exception is only created to print a stack trace that includes the sign;
                    // it is never thrown.
                    new RuntimeException(String.valueOf(paySignInfo.sign)).printStackTrace();
                }
                break;

            default:
                break;

        }
    }
}
