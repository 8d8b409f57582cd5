/*
 * Runs the screen for publishing a photo with an optional tip and paying for that tip. Clicks on
 * the preview screen's controls go to a PublishPresenter, and the presenter calls back through the
 * PublishView methods implemented here. Those methods show a loading dialog, show the payment
 * overlay, start an Alipay or WeChat payment, and open MainActivity when payment ends. The inner
 * PayOverlay binds the overlay's views. The inner PayInfoSelector holds how the amount is split
 * across balance ("yue"), Alipay and WeChat, recomputes that split on each click, and hands it to
 * the presenter on submit. Both inner classes share the activity's mPayOverlay, mPayInfoSelector
 * and mDefaultPresenter fields.
 */
package com.milera.huawo.module.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.baoyz.actionsheet.ActionSheet;
import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.lang.ThreadPool;
import com.ixtenor.acommon.lang.Threads;
import com.ixtenor.acommon.util.DimenUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.ishare.IShareConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.milera.app.BaseActivity;
import com.milera.app.ToastUtil;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.api.entity.PayResult;
import com.milera.huawo.ext.api.entity.PayWayInfo;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.main.MainActivity;

import java.util.Locale;
import java.util.Map;

public class PublishActivity extends BaseActivity implements PublishView {

    private static final String TAG = "PublishActivity";

    /**
     * MONEY_VALUES and MONEY_LABELS are parallel: the action sheet shows the labels and returns a
     * button index that is looked up in MONEY_VALUES. Both arrays must keep the same length and
     * order.
     */
    private static final int[] MONEY_VALUES = new int[]{0, 10, 20, 30, 50, 80, 100};
    private static final String[] MONEY_LABELS = new String[]{"0", "10", "20", "30", "50", "80", "100"};

    // 布局
    private ToolbarAdapter mToolbarAdapter;
    private View mPicturePreview;
    private View mSubmit;
    private ViewGroup mContentOverlay;
    private TextView mMoneyText;
    private PayOverlay mPayOverlay;

    /**
     * Holds the one non-cancelable progress dialog that is currently shown, or null when none is
     * shown.
     */
    private AlertDialog mConfirmLoadingDialog;

    // 用户选择的小费金额
    private int mMoney = 0;
    private String mPhotoUrl;
    private PublishPresenter mDefaultPresenter;
    private PayInfoSelector mPayInfoSelector;
    /**
     * Created lazily by initWeixinPay on the first WeChat payment and reused after that.
     */
    private IWXAPI mWXApi;

    public static Intent startIntent(Context context) {
        Intent intent = new Intent(context, PublishActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPhotoUrl = getIntent().getStringExtra("extra.PHOTO_URL");
        if (mPhotoUrl != null && mPhotoUrl.startsWith("/")) {
            mPhotoUrl = "file://" + mPhotoUrl;
        }

        CommonLog.d(TAG + " onCreate photo url is " + mPhotoUrl);

        setContentView(R.layout.zcool_hw_module_publish_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("发布照片");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mPicturePreview = ViewUtil.findViewByID(this, R.id.picture);

        // The preview is requested at 210x280 dp, converted to pixels for this device.
        int width = DimenUtil.dp2px(210);
        int height = DimenUtil.dp2px(280);
        SimpleDraweeViewHelper.setImageURI(mPicturePreview, mPhotoUrl, false, null, width, height);

        mMoneyText = ViewUtil.findViewByID(this, R.id.money_text);
        // Must run after mMoneyText is bound, because setMoney writes to it. With the initial
        // mMoney of 0 the label shows the "add tip" text.
        setMoney(this.mMoney);
        mMoneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onMoneySelectClick();
                }
            }
        });

        mSubmit = ViewUtil.findViewByID(this, R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });

        mContentOverlay = (ViewGroup) ViewUtil.findViewByID(this, R.id.zcool_hw_content_overlay);
        mPayOverlay = new PayOverlay(mContentOverlay);
        // The overlay starts hidden and is shown only when the presenter calls showPayInfo.
        mPayOverlay.hide();

        // The presenter is created last, so every listener above checks mDefaultPresenter for null
        // before using it.
        mDefaultPresenter = addAutoCloseRef(new PublishPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public boolean dispatchBack() {
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    public void setMoney(int money) {
        this.mMoney = money;
        if (mMoney > 0) {
            this.mMoneyText.setText("￥" + mMoney);
        } else {
            this.mMoneyText.setText("加小费");
        }
    }

    @Override
    public int getMoney() {
        return mMoney;
    }

    @Override
    public int getTime() {
        return mMoney > 0 ? 48 : 0;
    }

    @Override
    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    @Override
    public PayWayInfo getPayWayInfo() {
        return mPayInfoSelector == null ? null : mPayInfoSelector.mPayWayInfo;
    }

    @Override
    public void showPaySuccessPage() {
        // Exactly one of the two flags is true: the first when a tip was paid, the second when the
        // tip is zero.
        Intent intent = MainActivity.startIntent(this, mMoney > 0, mMoney <= 0);
        startActivity(intent);
        finish();
    }

    @Override
    public void startAliPay(String sign) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PublishActivity.this);
                // 调用支付接口，获取支付结果
                final Map<String, String> result = alipay.payV2(sign, true);
                Threads.postUi(new Runnable() {
                    @Override
                    public void run() {
                        onAliPayResult(result);
                    }
                });
            }
        };

        // 在后台线程中调用
        ThreadPool.getInstance().post(payRunnable);
    }

    private void onAliPayResult(Map<String, String> result) {
        // The result arrives after an asynchronous wait, so it is handled only when isAvailable()
        // is true. In both outcomes the loading dialog is dismissed, and on success the screen
        // then navigates away.
        if (isAvailable()) {
            PayResult payResult = new PayResult(result);
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                // 支付成功
                hideConfirmLoading();
                showPaySuccessPage();
            } else {
                // resultStatus 非"9000"均视为支付失败
                ToastUtil.showMessage("支付失败");
                hideConfirmLoading();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag from WXPayEntryActivity is checked each time the screen resumes. Only a
        // non-null true value sends the user to the success page; null or false does nothing.
        Boolean result = WXPayEntryActivity.BadPayResult.getBadPayResult();
        if (result != null && result) {
            CommonLog.e(TAG + " weixin pay bad result is true");
            showPaySuccessPage();
        }
    }

    /**
     * Synchronized and null-checked so the WeChat API object is created and registered with the
     * app key only once.
     */
    private synchronized void initWeixinPay() {
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(AppContext.getContext(), IShareConfig.getWeixinAppKey());
            mWXApi.registerApp(IShareConfig.getWeixinAppKey());
        }
    }

    @Override
    public void startWeixinPay(String partnerId, String prepayId, String package_, String nonceStr, String timeStamp, String sign) {
        // Must run before sendReq, because mWXApi is null until the first WeChat payment.
        initWeixinPay();

        PayReq req = new PayReq();
        req.appId = IShareConfig.getWeixinAppKey();
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = package_;
        req.sign = sign;
        mWXApi.sendReq(req);
    }

    @Override
    public void showConfirmLoading() {
        // Any previous dialog is dismissed first, so at most one dialog is held in
        // mConfirmLoadingDialog. The new dialog cannot be cancelled by the user and must be closed
        // through hideConfirmLoading.
        hideConfirmLoading();

        mConfirmLoadingDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("处理中, 请稍后")
                .show();
    }

    @Override
    public void hideConfirmLoading() {
        // Safe to call repeatedly: the field is cleared after dismissing, so a second call does
        // nothing.
        if (mConfirmLoadingDialog != null) {
            mConfirmLoadingDialog.dismiss();
            mConfirmLoadingDialog = null;
        }
    }

    @Override
    public void showPayInfo(int money, PayWayInfo payWayInfo) {
        if (mPayOverlay != null) {
            // Each call replaces the previous selector and its split with a fresh default split,
            // then shows the overlay. The constructor dereferences payWayInfo, so it must not be
            // null.
            mPayInfoSelector = new PayInfoSelector(money, payWayInfo);
            mPayInfoSelector.update();
        }
    }

    @Override
    public boolean isPayInfoShown() {
        return mPayOverlay != null && mPayOverlay.isShown();
    }

    @Override
    public void hidePayInfo() {
        if (mPayOverlay != null) {
            mPayOverlay.hide();
        }
    }

    @Override
    public void showMoneySelector() {
        // Nothing is shown while isPaused() reports true.
        if (!isPaused()) {
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles(MONEY_LABELS)
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            // ignore
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            // The index counts only the tip buttons, not cancel. For example,
                            // index 3 gives 30, and the presenter receives that value.
                            int money = MONEY_VALUES[index];
                            if (mDefaultPresenter != null) {
                                mDefaultPresenter.onMoneySelect(money);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Wraps the payment overlay container. Its show method turns the three per-method amounts,
     * which are divided by 100 for display, into selection states and texts. Item clicks are
     * forwarded to whichever PayInfoSelector is current.
     */
    private class PayOverlay {
        private final View mItemView;
        private final View mItemYuePay;
        private final TextView mItemYuePayValue;
        private final TextView mItemYuePayUsed;
        private final View mItemAliPay;
        private final TextView mItemAliPayUsed;
        private final View mItemWeixinPay;
        private final TextView mItemWeixinPayUsed;
        private final View mPaySubmit;

        private PayOverlay(View itemView) {
            mItemView = itemView;
            mItemView.setOnClickListener(new View.OnClickListener() {
                // The listener is on the container itself, so a tap outside the items is handled
                // the same as the back key.
                @Override
                public void onClick(View v) {
                    // 点击空白处 => 相当于点击返回
                    if (mDefaultPresenter != null) {
                        mDefaultPresenter.onBackClick();
                    }
                }
            });

            mItemYuePay = ViewUtil.findViewByID(mItemView, R.id.item_yue);
            mItemYuePayValue = (TextView) ViewUtil.findViewByID(mItemView, R.id.item_yuepay_value);
            mItemYuePayUsed = (TextView) ViewUtil.findViewByID(mItemView, R.id.item_yuepay_used);
            mItemYuePay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPayInfoSelector != null) {
                        mPayInfoSelector.onYuePayClick();
                    }
                }
            });

            mItemAliPay = ViewUtil.findViewByID(mItemView, R.id.item_alipay);
            mItemAliPayUsed = (TextView) ViewUtil.findViewByID(mItemView, R.id.item_alipay_used);
            mItemAliPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPayInfoSelector != null) {
                        mPayInfoSelector.onAliPayClick();
                    }
                }
            });

            mItemWeixinPay = ViewUtil.findViewByID(mItemView, R.id.item_weixinpay);
            mItemWeixinPayUsed = (TextView) ViewUtil.findViewByID(mItemView, R.id.item_weixinpay_used);
            mItemWeixinPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPayInfoSelector != null) {
                        mPayInfoSelector.onWeixinPayClick();
                    }
                }
            });

            mPaySubmit = ViewUtil.findViewByID(mItemView, R.id.item_pay_submit);
            mPaySubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPayInfoSelector != null) {
                        mPayInfoSelector.onSubmitClick();
                    }
                }
            });
        }

        private void show(int yuePayAvailable, int yuePayUsed, int aliPayUsed, int weixinPayUsed) {
            mItemView.setVisibility(View.VISIBLE);

            // A negative available balance is shown as 0.
            if (yuePayAvailable < 0) {
                yuePayAvailable = 0;
            }
            // Amounts are divided by 100 and shown with two decimals, e.g. 1250 becomes
            // "(12.50元)". The default locale decides the decimal separator.
            mItemYuePayValue.setText(String.format(Locale.getDefault(), "(%.2f元)", (float) yuePayAvailable / 100f));
            // Each item is marked selected exactly when its used amount is positive. Otherwise its
            // amount text is cleared.
            if (yuePayUsed > 0) {
                mItemYuePay.setSelected(true);
                mItemYuePayUsed.setText(String.format(Locale.getDefault(), "-￥%.2f", (float) yuePayUsed / 100f));
            } else {
                mItemYuePay.setSelected(false);
                mItemYuePayUsed.setText(null);
            }

            if (aliPayUsed > 0) {
                mItemAliPay.setSelected(true);
                mItemAliPayUsed.setText(String.format(Locale.getDefault(), "-￥%.2f", (float) aliPayUsed / 100f));
            } else {
                mItemAliPay.setSelected(false);
                mItemAliPayUsed.setText(null);
            }

            if (weixinPayUsed > 0) {
                mItemWeixinPay.setSelected(true);
                mItemWeixinPayUsed.setText(String.format(Locale.getDefault(), "-￥%.2f", (float) weixinPayUsed / 100f));
            } else {
                mItemWeixinPay.setSelected(false);
                mItemWeixinPayUsed.setText(null);
            }
        }

        private void hide() {
            mItemView.setVisibility(View.GONE);
        }

        public boolean isShown() {
            // Reports the container's own visibility, which show and hide set.
            return mItemView.getVisibility() == View.VISIBLE;
        }

    }

    // 负责更新显示，响应用户点击之类
    private class PayInfoSelector {

        /**
         * All four click handlers, including submit, pass through mark on this one tag. When mark
         * returns false, the click is ignored.
         */
        private final SimpleEventTag mSimpleEventTag = new SimpleEventTag(300);
        private final EventTag mEventClick = EventTag.newTag();

        // 本次支付需要的金额
        final int mMoney;
        /**
         * Kept so getPayWayInfo can return the info that this split was built from.
         */
        final PayWayInfo mPayWayInfo;
        /**
         * The usable balance: the positive balanceAvailable, or 0 when balance is missing or not
         * positive.
         */
        final int mYueAvailable;

        // 使用余额支付的金额
        final int[] mYuePayUsed;
        // 使用支付宝支付的金额
        final int[] mAliPayUsed;
        // 使用微信支付的金额
        final int[] mWeixinPayUsed;

        private PayInfoSelector(int mMoney, PayWayInfo mPayWayInfo) {
            this.mMoney = mMoney;
            this.mPayWayInfo = mPayWayInfo;

            // The default split uses as much balance as is available. For example, with mMoney
            // 3000 and balance 1000, the result is yue 1000, ali 2000, wei 0. With balance 5000 it
            // is yue 3000 and ali 0, and with no balance it is ali 3000.
            if (mPayWayInfo.balance != null && mPayWayInfo.balance.balanceAvailable > 0) {
                mYueAvailable = mPayWayInfo.balance.balanceAvailable;
            } else {
                mYueAvailable = 0;
            }

            mYuePayUsed = new int[]{mYueAvailable};
            mAliPayUsed = new int[]{0};
            mWeixinPayUsed = new int[]{0};
            dispatchPayMoneysTo(mYuePayUsed, mAliPayUsed, mWeixinPayUsed);
        }

        private void dispatchPayMoneysTo(int[] yuePayUsed, int[] aliPayUsed, int[] weixinPayUsed) {
            // The first holder's current value is the amount requested from that method, capped at
            // mMoney. The second holder gets the remainder, and the third is set to 0. The second
            // holder's previous value is overwritten, so setting it beforehand has no effect.
            // Callers put Integer.MAX_VALUE in the first holder to mean "pay everything", which
            // the cap turns into mMoney. A non-positive mMoney zeroes all three.
            if (mMoney <= 0) {
                yuePayUsed[0] = 0;
                aliPayUsed[0] = 0;
                weixinPayUsed[0] = 0;
            } else {
                // 优先使用第一个参数对应的支付方式，不足部分由第二个补足，第三个不使用
                if (yuePayUsed[0] >= mMoney) {
                    yuePayUsed[0] = mMoney;
                    aliPayUsed[0] = 0;
                    weixinPayUsed[0] = 0;
                } else if (yuePayUsed[0] > 0) {
                    yuePayUsed[0] = yuePayUsed[0];
                    aliPayUsed[0] = mMoney - yuePayUsed[0];
                    weixinPayUsed[0] = 0;
                } else {
                    yuePayUsed[0] = 0;
                    aliPayUsed[0] = mMoney;
                    weixinPayUsed[0] = 0;
                }
            }
        }

        public void update() {
            if (mPayOverlay != null) {
                mPayOverlay.show(mYueAvailable, mYuePayUsed[0], mAliPayUsed[0], mWeixinPayUsed[0]);
            }
        }

        public void onYuePayClick() {
            // Toggles the balance. With balance 1000, mMoney 3000 and a split of yue 1000 / ali
            // 2000, a click gives ali 3000 and yue 0. Another click restores yue 1000 / ali 2000.
            // If the available balance is 0, selecting it leaves yue at 0 and puts the full amount
            // on Alipay.
            if (mSimpleEventTag.mark(mEventClick)) {
                boolean yueUsed = mYuePayUsed[0] > 0;
                boolean aliUseed = mAliPayUsed[0] > 0;
                boolean weixinUseed = mWeixinPayUsed[0] > 0;

                if (yueUsed) {
                    // 取消使用余额支付
                    if (aliUseed) {
                        // 说明此时 yue + ali 支付，取消 yue 支付，全部使用 ali 支付
                        mAliPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mAliPayUsed, mWeixinPayUsed, mYuePayUsed);
                        update();
                    } else if (weixinUseed) {
                        // 说明此时 yue + wei 支付，取消 yue 支付，全部使用 wei 支付
                        mWeixinPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mWeixinPayUsed, mAliPayUsed, mYuePayUsed);
                        update();
                    } else {
                        // 说明此时只有 yue 支付，那么切换为 ali 支付
                        mAliPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mAliPayUsed, mWeixinPayUsed, mYuePayUsed);
                        update();
                    }
                } else {
                    // 选中使用余额支付
                    if (aliUseed) {
                        // 已经使用 ali 支付，选中 yue 支付之后还需要使用 ali 支付
                        mYuePayUsed[0] = mYueAvailable;
                        mAliPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mYuePayUsed, mAliPayUsed, mWeixinPayUsed);
                        update();
                    } else if (weixinUseed) {
                        // 已经使用 wei 支付，选中 yue 支付之后还需要使用 wei 支付
                        mYuePayUsed[0] = mYueAvailable;
                        mWeixinPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mYuePayUsed, mWeixinPayUsed, mAliPayUsed);
                        update();
                    } else {
                        // 此时也没有使用 ali 支付，选中 yue 支付之后同时使用 ali 支付
                        mYuePayUsed[0] = mYueAvailable;
                        mAliPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mYuePayUsed, mAliPayUsed, mWeixinPayUsed);
                        update();
                    }
                }
            }
        }

        public void onAliPayClick() {
            if (mSimpleEventTag.mark(mEventClick)) {
                boolean yueUsed = mYuePayUsed[0] > 0;
                boolean aliUseed = mAliPayUsed[0] > 0;
                boolean weixinUseed = mWeixinPayUsed[0] > 0;

                // The Alipay item cannot be deselected. Clicking it while its amount is positive
                // changes nothing.
                if (aliUseed) {
                    // 已选中 ali 支付时不处理
                } else {
                    // 选中使用 ali 支付
                    if (yueUsed && weixinUseed) {
                        // 已经使用 yue + wei 支付，选中 ali 支付之后只使用 yue + ali 支付
                        mYuePayUsed[0] = mYueAvailable;
                        mAliPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mYuePayUsed, mAliPayUsed, mWeixinPayUsed);
                        update();
                    } else {
                        // 此时可能是只使用了 yue 支付，或者只使用了 wei 支付
                        // 选中 ali 支付之后只使用 ali 支付
                        mAliPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mAliPayUsed, mWeixinPayUsed, mYuePayUsed);
                        update();
                    }
                }
            }
        }

        public void onWeixinPayClick() {
            if (mSimpleEventTag.mark(mEventClick)) {
                boolean yueUsed = mYuePayUsed[0] > 0;
                boolean aliUseed = mAliPayUsed[0] > 0;
                boolean weixinUseed = mWeixinPayUsed[0] > 0;

                // Mirrors onAliPayClick with WeChat and Alipay swapped: an already-used WeChat
                // item ignores clicks.
                if (weixinUseed) {
                    // 已选中 wei 支付时不处理
                } else {
                    // 选中使用 wei 支付
                    if (yueUsed && aliUseed) {
                        // 已经使用 yue + ali 支付，选中 wei 支付之后只使用 yue + wei 支付
                        mYuePayUsed[0] = mYueAvailable;
                        mWeixinPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mYuePayUsed, mWeixinPayUsed, mAliPayUsed);
                        update();
                    } else {
                        // 此时可能是只使用了 yue 支付，或者只使用了 ali 支付
                        // 选中 wei 支付之后只使用 wei 支付
                        mWeixinPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mWeixinPayUsed, mAliPayUsed, mYuePayUsed);
                        update();
                    }
                }
            }
        }

        public void onSubmitClick() {
            // The presenter receives the total and the three per-method amounts, which
            // dispatchPayMoneysTo always keeps summing to mMoney when mMoney is positive.
            if (mSimpleEventTag.mark(mEventClick) && mDefaultPresenter != null) {
                mDefaultPresenter.onPaySubmit(mMoney, mYuePayUsed[0], mAliPayUsed[0], mWeixinPayUsed[0]);
            }
        }

    }

}
