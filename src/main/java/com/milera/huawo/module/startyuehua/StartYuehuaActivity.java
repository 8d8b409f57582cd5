/*
 * Checkout screen that shows a photo preview, the target user and an amount, then lets the user
 * split that amount across balance, Alipay and WeChat Pay. Presenter calls drive the flow:
 * showPayInfo builds a PayInfoSelector and shows PayOverlay, row clicks move money between
 * methods, and submit passes the split back to the presenter. startAliPay runs the Alipay SDK off
 * the UI thread and handles the result on it. The WeChat outcome is read in onResume from
 * WXPayEntryActivity. A successful payment opens the success screen and finishes this one.
 */
package com.milera.huawo.module.startyuehua;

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
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.api.entity.PayResult;
import com.milera.huawo.ext.api.entity.PayWayInfo;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.startyuehua.success.StartYuehuaSuccessActivity;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;

public class StartYuehuaActivity extends BaseActivity implements StartYuehuaView {

    private static final String TAG = "StartYuehuaActivity";

    private StartYuehuaPresenter mDefaultPresenter;
    private String mPhotoUrl;
    // 画约的对象相关信息
    private int mTargetUserId;
    private String mTargetAvatar;
    private String mTargetUsername;
    /**
     * Stored in hundredths of a yuan, since it is shown divided by 100; it defaults to 0 when the
     * extra is absent.
     */
    private int mMoney;

    private ToolbarAdapter mToolbarAdapter;
    private View mPicturePreview;
    private View mAvatarView;
    private TextView mUsernameView;
    private TextView mItemMoneyText;

    private ViewGroup mContentOverlay;
    private PayOverlay mPayOverlay;
    private PayInfoSelector mPayInfoSelector;

    private AlertDialog mConfirmLoadingDialog;

    public static Intent startIntent(Context context, int targetUserId, String targetAvatar, String targetUsername, int money) {
        Intent starter = new Intent(context, StartYuehuaActivity.class);
        starter.putExtra("extra.USER_ID", targetUserId);
        starter.putExtra("extra.AVATAR_URL", targetAvatar);
        starter.putExtra("extra.USERNAME", targetUsername);
        starter.putExtra("extra.MONEY", money);
        return starter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPhotoUrl = getIntent().getStringExtra("extra.PHOTO_URL");
        if (mPhotoUrl != null && mPhotoUrl.startsWith("/")) {
            mPhotoUrl = "file://" + mPhotoUrl;
        }

        mTargetUserId = getIntent().getIntExtra("extra.USER_ID", 0);
        mTargetAvatar = getIntent().getStringExtra("extra.AVATAR_URL");
        mTargetUsername = getIntent().getStringExtra("extra.USERNAME");
        mMoney = getIntent().getIntExtra("extra.MONEY", 0);

        CommonLog.d(TAG + " onCreate photo url is " + mPhotoUrl);

        setContentView(R.layout.zcool_hw_module_startyuehua_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("约画");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click listeners check mDefaultPresenter for null because it is only assigned at
                // the end of onCreate.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mPicturePreview = ViewUtil.findViewByID(this, R.id.picture);
        {
            // The preview is loaded with a fixed 210 x 280 dp size converted to pixels.
            int resizeWidth = DimenUtil.dp2px(210);
            int resizeHeight = DimenUtil.dp2px(280);
            SimpleDraweeViewHelper.setImageURI(mPicturePreview, mPhotoUrl, false, null, resizeWidth, resizeHeight);
        }

        mAvatarView = ViewUtil.findViewByID(this, R.id.target_avatar);
        SimpleDraweeViewHelper.setImageURI(mAvatarView, ImageUrlUtil.getMiddleAvatarImage(mTargetAvatar));

        mUsernameView = (TextView) ViewUtil.findViewByID(this, R.id.target_username);
        mItemMoneyText = (TextView) ViewUtil.findViewByID(this, R.id.pay_money_text);

        mUsernameView.setText(mTargetUsername);
        // Example: mMoney 1250 is shown as "￥12.5" and 1200 as "￥12", because mMoneyFormat drops
        // trailing zero decimals.
        mItemMoneyText.setText(mMoneyFormat.format(mMoney / 100f));

        View submit = ViewUtil.findViewByID(this, R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });

        mContentOverlay = (ViewGroup) ViewUtil.findViewByID(this, R.id.zcool_hw_content_overlay);
        mPayOverlay = new PayOverlay(mContentOverlay);

        // The pay overlay stays hidden until the presenter calls showPayInfo.
        mPayOverlay.hide();

        mDefaultPresenter = addAutoCloseRef(new StartYuehuaPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public int getTargetUserId() {
        return mTargetUserId;
    }

    @Override
    public void showPaySuccessPage() {
        Intent intent = StartYuehuaSuccessActivity.startIntent(this,
                mTargetUserId, mTargetAvatar, mTargetUsername, mMoney);
        startActivity(intent);
        finish();
    }

    @Override
    public PayWayInfo getPayWayInfo() {
        // Null until showPayInfo has created a selector.
        return mPayInfoSelector == null ? null : mPayInfoSelector.mPayWayInfo;
    }

    @Override
    public void startAliPay(final String sign) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(StartYuehuaActivity.this);
                // payV2 blocks until the Alipay flow ends, which is why this runs on a pool
                // thread; the result map is then posted to the UI thread.
                final Map<String, String> result = alipay.payV2(sign, true);

                Threads.postUi(new Runnable() {
                    @Override
                    public void run() {
                        onAliPayResult(result);
                    }
                });
            }
        };

        // 必须异步调用
        ThreadPool.getInstance().post(payRunnable);
    }

    private void onAliPayResult(Map<String, String> result) {
        // The activity may have been closed while Alipay was open, so a late result is dropped.
        if (!isAvailable()) {
            return;
        }

        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();

        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            // Both outcomes dismiss the loading dialog; only status "9000" goes on to the success
            // page.
            hideConfirmLoading();
            showPaySuccessPage();
        } else {
            ToastUtil.showMessage("支付失败");
            hideConfirmLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Boolean result = WXPayEntryActivity.BadPayResult.getBadPayResult();
        // The flag is a Boolean that may be null, and only an explicit true counts as success.
        if (result != null && result) {
            CommonLog.e(TAG + " weixin pay bad result is true");
            showPaySuccessPage();
        }
    }

    /**
     * Creates and registers the WeChat API object only on first use; synchronized keeps two
     * callers from both creating it.
     */
    private synchronized void initWeixinPay() {
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(AppContext.getContext(), IShareConfig.getWeixinAppKey());
            mWXApi.registerApp(IShareConfig.getWeixinAppKey());
        }
    }
    private IWXAPI mWXApi;

    @Override
    public void startWeixinPay(String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
        initWeixinPay();

        // Every field except appId comes from the caller; appId is the same key the API was
        // registered with.
        PayReq req = new PayReq();
        req.appId = IShareConfig.getWeixinAppKey();
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;

        // The outcome is not returned here; onResume reads it from WXPayEntryActivity when this
        // screen comes back to the front.
        mWXApi.sendReq(req);
    }

    @Override
    public void showConfirmLoading() {
        // Any earlier dialog is dismissed first, so at most one is referenced and on screen at a
        // time.
        hideConfirmLoading();
        // The dialog cannot be cancelled, so it stays until hideConfirmLoading or a payment result
        // clears it.
        mConfirmLoadingDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("处理中, 请稍后")
                .show();
    }

    @Override
    public void hideConfirmLoading() {
        if (mConfirmLoadingDialog != null) {
            mConfirmLoadingDialog.dismiss();
            mConfirmLoadingDialog = null;
        }
    }

    @Override
    public void showPayInfo(int money, PayWayInfo payWayInfo) {
        // 显示支付方式对话框
        if (mPayOverlay != null) {
            // A new selector replaces any previous one, so each call resets the split to the
            // default of balance first and the rest to Alipay.
            mPayInfoSelector = new PayInfoSelector(money, payWayInfo);
            mPayInfoSelector.update();
        }
    }

    /**
     * Holds the current split of mMoney across balance, Alipay and WeChat, and rewrites it on each
     * row click. Every change goes through dispatchPayMoneysTo, so the three shares always add up
     * to mMoney, or are all zero when mMoney is not positive.
     */
    private class PayInfoSelector {

        // 待支付的总金额
        final int mMoney;
        // 可用的支付方式
        final PayWayInfo mPayWayInfo;
        // 余额可用额度
        final int mYueAvailable;

        /**
         * Each array holds one int that serves as a mutable box, so dispatchPayMoneysTo can fill
         * whichever method the caller puts in each role.
         */
        final int[] mYuePayUsed;
        final int[] mAliPayUsed;
        final int[] mWeixinPayUsed;

        // 最新的点击时间
        private final SimpleEventTag mSimpleEventTag = new SimpleEventTag(300);
        /**
         * All four click handlers mark the same tag, so a click arriving too soon after any other
         * is dropped.
         */
        private final EventTag mEventClick = EventTag.newTag();

        private PayInfoSelector(int money, PayWayInfo payWayInfo) {
            mMoney = money;
            mPayWayInfo = payWayInfo;
            // A missing or non-positive balance counts as 0 available.
            if (payWayInfo.balance != null && payWayInfo.balance.balanceAvailable > 0) {
                mYueAvailable = payWayInfo.balance.balanceAvailable;
            } else {
                mYueAvailable = 0;
            }

            mYuePayUsed = new int[] {mYueAvailable};
            mAliPayUsed = new int[] {0};
            mWeixinPayUsed = new int[] {0};

            // Example: mMoney 5000 with balance 1200 gives balance 1200, Alipay 3800 and WeChat 0;
            // with balance 8000 it gives balance 5000 and the others 0.
            dispatchPayMoneysTo(mYuePayUsed, mAliPayUsed, mWeixinPayUsed);
        }

        // 按顺序分配待支付金额: first 先支付其已设定的额度, 剩余金额由 second 支付, third 置零
        private void dispatchPayMoneysTo(int[] first, int[] second, int[] third) {
            if (mMoney <= 0) {
                // 无需支付
                first[0] = 0;
                second[0] = 0;
                third[0] = 0;
            } else {
                // Callers put Integer.MAX_VALUE into first to make it cover the whole amount;
                // since that is at least mMoney, first becomes mMoney and the rest 0.
                if (first[0] >= mMoney) {
                    // 第一种方式支付完全部金额
                    first[0] = mMoney;
                    second[0] = 0;
                    third[0] = 0;
                } else if (first[0] > 0) {
                    first[0] = first[0];
                    second[0] = mMoney - first[0];
                    third[0] = 0;
                } else {
                    // first[0] <= 0
                    first[0] = 0;
                    second[0] = mMoney;
                    third[0] = 0;
                }
            }
        }

        public void update() {
            if (mPayOverlay != null) {
                // Passes the available balance with the three current shares; each share is in
                // hundredths of a yuan.
                mPayOverlay.show(mYueAvailable, mYuePayUsed[0], mAliPayUsed[0], mWeixinPayUsed[0]);
            }
        }

        public void onYuePayClick() {
            if (!mSimpleEventTag.mark(mEventClick)) {
                // 操作过快
                return;
            }

            // A method counts as in use when its share is above 0.
            boolean isYuePayUsed = mYuePayUsed[0] > 0;
            boolean isAliPayUsed = mAliPayUsed[0] > 0;
            boolean isWeixinPayUsed = mWeixinPayUsed[0] > 0;

            if (isYuePayUsed) {
                // Balance is dropped and Alipay takes the full amount, unless WeChat is the only
                // other method in use, in which case WeChat takes it.
                if (isAliPayUsed || !isWeixinPayUsed) {
                    // 取消余额支付 (支付宝或者微信未使用时)
                    // 切换剩余支付金额到 支付宝
                    mAliPayUsed[0] = Integer.MAX_VALUE;
                    dispatchPayMoneysTo(mAliPayUsed, mWeixinPayUsed, mYuePayUsed);
                    update();
                } else {
                    // 取消余额支付
                    // 切换剩余支付金额到 微信
                    mWeixinPayUsed[0] = Integer.MAX_VALUE;
                    dispatchPayMoneysTo(mWeixinPayUsed, mAliPayUsed, mYuePayUsed);
                    update();
                }
            } else {
                // 待支付的金额可以优先使用余额支付
                // 首先使用余额支付, 然后切换剩余支付金额到 支付宝 / 微信
                if (isAliPayUsed || !isWeixinPayUsed) {
                    // 切换剩余支付金额到 支付宝
                    mYuePayUsed[0] = mYueAvailable;
                    mAliPayUsed[0] = Integer.MAX_VALUE;
                    dispatchPayMoneysTo(mYuePayUsed, mAliPayUsed, mWeixinPayUsed);
                    update();
                } else {
                    // 切换剩余支付金额到 微信
                    mYuePayUsed[0] = mYueAvailable;
                    mWeixinPayUsed[0] = Integer.MAX_VALUE;
                    // Example: mMoney 5000, balance 1200, WeChat paying 5000, becomes balance
                    // 1200, WeChat 3800, Alipay 0.
                    dispatchPayMoneysTo(mYuePayUsed, mWeixinPayUsed, mAliPayUsed);
                    update();
                }
            }
        }

        public void onAliPayClick() {
            if (!mSimpleEventTag.mark(mEventClick)) {
                // 操作过快
                return;
            }

            boolean isYuePayUsed = mYuePayUsed[0] > 0;
            boolean isAliPayUsed = mAliPayUsed[0] > 0;
            boolean isWeixinPayUsed = mWeixinPayUsed[0] > 0;

            // Clicking Alipay while it is already in use does nothing; it cannot be deselected
            // directly.
            if (!isAliPayUsed) {
                // 待支付的金额优先使用 支付宝支付
                if (!isYuePayUsed || !isWeixinPayUsed) {
                    // 支付宝支付全部金额
                    mAliPayUsed[0] = Integer.MAX_VALUE;
                    dispatchPayMoneysTo(mAliPayUsed, mWeixinPayUsed, mYuePayUsed);
                    update();
                } else {
                    // 余额优先使用
                    // 切换剩余支付金额到 支付宝
                    mYuePayUsed[0] = mYueAvailable;
                    mAliPayUsed[0] = Integer.MAX_VALUE;
                    dispatchPayMoneysTo(mYuePayUsed, mAliPayUsed, mWeixinPayUsed);
                    update();
                }
            }
        }

        public void onWeixinPayClick() {
            if (!mSimpleEventTag.mark(mEventClick)) {
                // 操作过快
                return;
            }

            boolean isYuePayUsed = mYuePayUsed[0] > 0;
            boolean isAliPayUsed = mAliPayUsed[0] > 0;
            boolean isWeixinPayUsed = mWeixinPayUsed[0] > 0;

            // Mirrors onAliPayClick with WeChat and Alipay swapped: WeChat takes everything, or
            // only the remainder after balance when balance and Alipay were both in use.
            if (!isWeixinPayUsed) {
                // 待支付的金额优先使用 微信支付
                if (!isYuePayUsed || !isAliPayUsed) {
                    // 微信支付全部金额
                    mWeixinPayUsed[0] = Integer.MAX_VALUE;
                    dispatchPayMoneysTo(mWeixinPayUsed, mAliPayUsed, mYuePayUsed);
                    update();
                } else {
                    // 余额优先使用
                    // 切换剩余支付金额到 微信
                    mYuePayUsed[0] = mYueAvailable;
                    mWeixinPayUsed[0] = Integer.MAX_VALUE;
                    dispatchPayMoneysTo(mYuePayUsed, mWeixinPayUsed, mAliPayUsed);
                    update();
                }
            }
        }

        public void onSubmitClick() {
            if (!mSimpleEventTag.mark(mEventClick)) {
                // 操作过快
                return;
            }

            if (mDefaultPresenter != null) {
                // Sends the total and the three shares; per the split rule these add up to mMoney
                // when it is positive.
                mDefaultPresenter.onPaySubmit(mMoney, mYuePayUsed[0], mAliPayUsed[0], mWeixinPayUsed[0]);
            }
        }

    }

    @Override
    public void hidePayInfo() {
        if (mPayOverlay != null) {
            mPayOverlay.hide();
        }
    }

    @Override
    public boolean isPayInfoShown() {
        return mPayOverlay != null && mPayOverlay.isShown();
    }

    @Override
    public boolean dispatchBack() {
        // 使用系统的 onBackPressed 自定义返回功能
        super.onBackPressed();
        return true;
    }

    @Override
    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    @Override
    public int getMoney() {
        return mMoney;
    }

    @Override
    public void onBackPressed() {
        // System back, the toolbar back button and a tap on the overlay background all go to the
        // presenter's onBackClick.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    /**
     * Binds the rows of the content overlay, forwards row clicks to the current PayInfoSelector,
     * and renders a split passed to show.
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

            // A tap on the overlay background is handled as back.
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    // The selector is null until showPayInfo runs, so row clicks before then are
                    // ignored.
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

        private void show(int yuePayValue, int yuePayUsed, int aliPayUsed, int weixinPayUsed) {
            mItemView.setVisibility(View.VISIBLE);

            // A negative balance is shown as 0; amounts are hundredths of a yuan rendered with two
            // decimals, so 1200 becomes "(12.00元)".
            int _yuePayValue = yuePayValue < 0 ? 0 : yuePayValue;
            mItemYuePayValue.setText(String.format(Locale.getDefault(), "(%.2f元)", _yuePayValue / (float) 100));

            // A row is selected only when its share is above 0 and then shows it as a deduction,
            // for example 3800 as "-￥38.00"; otherwise its text is cleared.
            if (yuePayUsed > 0) {
                mItemYuePay.setSelected(true);
                mItemYuePayUsed.setText(String.format(Locale.getDefault(),
                        "-￥%.2f", yuePayUsed / (float) 100));
            } else {
                mItemYuePay.setSelected(false);
                mItemYuePayUsed.setText(null);
            }

            if (aliPayUsed > 0) {
                mItemAliPay.setSelected(true);
                mItemAliPayUsed.setText(String.format(Locale.getDefault(),
                        "-￥%.2f", aliPayUsed / (float) 100));
            } else {
                mItemAliPay.setSelected(false);
                mItemAliPayUsed.setText(null);
            }

            if (weixinPayUsed > 0) {
                mItemWeixinPay.setSelected(true);
                mItemWeixinPayUsed.setText(String.format(Locale.getDefault(),
                        "-￥%.2f", weixinPayUsed / (float) 100));
            } else {
                mItemWeixinPay.setSelected(false);
                mItemWeixinPayUsed.setText(null);
            }
        }

        private void hide() {
            // GONE removes the overlay from layout, so isShown then returns false.
            mItemView.setVisibility(View.GONE);
        }

        public boolean isShown() {
            return mItemView.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Up to two decimals, with trailing zeros dropped.
     */
    private final DecimalFormat mMoneyFormat = new DecimalFormat("￥#######0.##");

}
