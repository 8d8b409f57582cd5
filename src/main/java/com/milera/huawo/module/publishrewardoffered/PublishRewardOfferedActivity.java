/*
 * Drives the screen where a user sets a reward amount and a duration for a photo and then pays for
 * it. The activity builds the views and forwards every click to a PublishRewardOfferedPresenter.
 * It also implements PublishRewardOfferedView, so that presenter can call back to show selectors,
 * dialogs, the payment overlay and the result page. PayInfoSelector holds how one amount is split
 * across balance, Alipay and Weixin Pay, redraws that split through PayOverlay, and on submit
 * hands it back to the presenter. Payment then runs either through the Alipay SDK on a worker
 * thread or through a Weixin PayReq, and either path can end on the success activity.
 */
package com.milera.huawo.module.publishrewardoffered;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.milera.huawo.module.publishrewardoffered.readme.ReadmeActivity;
import com.milera.huawo.module.publishrewardoffered.success.PublishRewardOfferedSuccessActivity;

import java.util.Locale;
import java.util.Map;

/**
 * Back presses from the toolbar and from the system key both go to the presenter; dispatchBack is
 * the only path here that reaches the default back behaviour.
 */
public class PublishRewardOfferedActivity extends BaseActivity implements PublishRewardOfferedView {

    private static final String TAG = "PublishRewardOfferedActivity";

    /**
     * Parallel to MONEY_LABELS: the sheet index picks the value, so both arrays must keep the same
     * length and order. The last entry, -1, goes with the label for amounts above 200 and is
     * passed to the presenter unchanged.
     */
    private static final int[] MONEY_VALUES = new int[]{30, 50, 100, 200, -1};
    private static final String[] MONEY_LABELS = new String[]{"30", "50", "100", "200", "200以上"};

    /**
     * Parallel to TIME_LABELS and indexed the same way in showTimeSelector, so the two arrays must
     * stay aligned.
     */
    private static final int[] TIME_VALUES = new int[]{24, 48, 72};
    private static final String[] TIME_LABELS = new String[]{"24小时", "48小时", "72小时"};

    /**
     * Puts no extras, so a caller that wants a preview must add the "extra.PHOTO_URL" string
     * itself.
     */
    public static Intent startIntent(Context context) {
        Intent starter = new Intent(context, PublishRewardOfferedActivity.class);
        return starter;
    }

    private ToolbarAdapter mToolbarAdapter;
    private View mPicturePreview;
    private TextView mItemTimeText;
    private TextView mItemMoneyText;
    private View mItemTime;
    private View mItemMoney;

    /**
     * Kept so that setMoney and a repeated showMoneyInput can close the dialog; it is null when no
     * input dialog is showing.
     */
    private AlertDialog mMoneyInputDialog;
    /**
     * Non-cancelable progress dialog that stays up until hideConfirmLoading runs.
     */
    private AlertDialog mConfirmLoadingDialog;

    private String mPhotoUrl;
    /**
     * These defaults are shown on first layout; setMoney and setTime change them only once their
     * text views exist.
     */
    private int mMoney = 30;
    private int mTime = 48;

    private PublishRewardOfferedPresenter mDefaultPresenter;

    private ViewGroup mContentOverlay;
    private PayOverlay mPayOverlay;
    /**
     * Null until the presenter first calls showPayInfo, and replaced on every later call, which
     * resets the split.
     */
    private PayInfoSelector mPayInfoSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPhotoUrl = getIntent().getStringExtra("extra.PHOTO_URL");
        if (mPhotoUrl != null && mPhotoUrl.startsWith("/")) {
            mPhotoUrl = "file://" + mPhotoUrl;
        }
        CommonLog.d("PublishRewardOfferedActivity onCreate photo url is " + mPhotoUrl);

        setContentView(R.layout.zcool_hw_module_publishrewardoffered_activity);
        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("发布悬赏");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is assigned only at the end of onCreate, so every listener checks
                // it for null.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mPicturePreview = ViewUtil.findViewByID(this, R.id.picture);
        // Decode size for the preview: 210 by 280 dp, converted to pixels.
        int resizeWidth = DimenUtil.dp2px(210);
        int resizeHeight = DimenUtil.dp2px(280);
        SimpleDraweeViewHelper.setImageURI(mPicturePreview, mPhotoUrl, false, null, resizeWidth, resizeHeight);

        mItemTime = ViewUtil.findViewByID(this, R.id.item_time);
        mItemTimeText = ViewUtil.findViewByID(this, R.id.item_time_text);

        mItemMoney = ViewUtil.findViewByID(this, R.id.item_money);
        mItemMoneyText = ViewUtil.findViewByID(this, R.id.item_money_text);

        // Runs after both text views are found, because setTime and setMoney skip the update while
        // their view is null.
        this.setTime(mTime);
        this.setMoney(mMoney);

        mItemTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onItemTimeClick();
                }
            }
        });

        mItemMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onItemMoneyClick();
                }
            }
        });

        View submit = ViewUtil.findViewByID(this, R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });

        View readme = ViewUtil.findViewByID(this, R.id.readme);
        readme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onReadmeClick();
                }
            }
        });

        mContentOverlay = ViewUtil.findViewByID(this, R.id.zcool_hw_content_overlay);
        // The overlay starts hidden and appears only through showPayInfo.
        mPayOverlay = new PayOverlay(mContentOverlay);
        mPayOverlay.hide();

        // Created last, after every view and listener exists, so anything postPrepare calls back
        // into finds its views in place.
        mDefaultPresenter = addAutoCloseRef(new PublishRewardOfferedPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public PayWayInfo getPayWayInfo() {
        // Returns null until showPayInfo has built a selector.
        return mPayInfoSelector == null ? null : mPayInfoSelector.mPayWayInfo;
    }

    @Override
    public void showPaySuccessPage() {
        // Passes the current duration and amount on, then finishes so that back does not return to
        // this form.
        Intent intent = PublishRewardOfferedSuccessActivity.startIntent(this, getTime(), getMoney());
        startActivity(intent);
        finish();
    }

    @Override
    public void startAliPay(String sign) {

        final String orderInfo = sign;
        // payV2 blocks until the Alipay flow ends, so it runs on ThreadPool and its result map is
        // posted back to the UI thread.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PublishRewardOfferedActivity.this);
                final Map<String, String> result = alipay.payV2(orderInfo, true);

                Threads.postUi(new Runnable() {
                    @Override
                    public void run() {
                        onAliPayResult(result);
                    }
                });
            }
        };

        ThreadPool.getInstance().post(payRunnable);
    }

    private void onAliPayResult(Map<String, String> result) {
        // If the activity is no longer available when the result arrives, the result is dropped
        // and the loading dialog is left as it is.
        if (!isAvailable()) {
            return;
        }
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        // Only the status "9000" counts as success; any other value, null included, shows a
        // failure toast. Both branches close the loading dialog.
        if (TextUtils.equals(resultStatus, "9000")) {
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
        // Checked on every resume: only a non-null true value leads to the success page, while
        // null or false leaves the form as it is.
        Boolean result = WXPayEntryActivity.BadPayResult.getBadPayResult();
        if (result != null && result) {
            CommonLog.e("PublishRewardOfferedActivity weixin pay bad result is true");
            showPaySuccessPage();
        }
    }

    private IWXAPI mWXApi;

    /**
     * Creates and registers the API object once per activity instance; later calls reuse it.
     */
    private synchronized void initWeixinPay() {
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(AppContext.getContext(), IShareConfig.getWeixinAppKey());
            mWXApi.registerApp(IShareConfig.getWeixinAppKey());
        }
    }

    @Override
    public void startWeixinPay(String partnerId, String prepayId, String package_, String nonceStr, String timeStamp, String sign) {
        // Must come before sendReq, since mWXApi is null until the first call.
        initWeixinPay();

        PayReq req = new PayReq();
        req.appId = IShareConfig.getWeixinAppKey();
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        // The package_ argument goes to packageValue; the other fields map by name, and appId
        // comes from the shared config.
        req.packageValue = package_;
        req.sign = sign;

        mWXApi.sendReq(req);
    }

    @Override
    public void openReadme() {
        startActivity(ReadmeActivity.startIntent(this));
    }

    @Override
    public void showConfirmLoading() {
        // Closes any previous dialog first, so at most one is referenced and none is left behind a
        // new one.
        hideConfirmLoading();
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
        if (mPayOverlay == null) {
            return;
        }

        // A new selector starts from the default split, with balance first and the rest on Alipay,
        // and update then shows the overlay. payWayInfo must be non-null, because the constructor
        // reads its balance field.
        mPayInfoSelector = new PayInfoSelector(money, payWayInfo);
        mPayInfoSelector.update();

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
    public boolean dispatchBack() {
        // Calls the superclass directly because onBackPressed here is redirected to the presenter;
        // calling onBackPressed instead would loop back into the presenter.
        super.onBackPressed();
        return true;
    }

    @Override
    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    @Override
    public void showMoneySelector() {
        // The sheet is added through the fragment manager, so it is not shown while the activity
        // is paused.
        if (isPaused()) {
            return;
        }

        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(MONEY_LABELS)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // The index counts only the value buttons, so it maps straight into
                        // MONEY_VALUES, e.g. index 2 gives 100. Cancelling reaches only onDismiss,
                        // which calls nothing on the presenter.
                        int money = MONEY_VALUES[index];
                        if (mDefaultPresenter != null) {
                            mDefaultPresenter.onMoneySelect(money);
                        }
                    }
                }).show();
    }

    @Override
    public void showTimeSelector() {
        if (isPaused()) {
            return;
        }

        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(TIME_LABELS)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Same mapping as the money sheet: index 0 gives 24 and index 2 gives 72.
                        int time = TIME_VALUES[index];
                        if (mDefaultPresenter != null) {
                            mDefaultPresenter.onTimeSelect(time);
                        }
                    }
                }).show();
    }

    @Override
    public void setMoney(int money) {
        // Closing the input dialog here means that a custom amount the presenter accepts through
        // setMoney also closes the dialog it was typed into.
        dismissMoneyInputDialog();
        if (mItemMoneyText != null) {
            mMoney = money;
            // For example, 50 shows as "￥50".
            mItemMoneyText.setText("￥" + money);
        }
    }

    private void dismissMoneyInputDialog() {
        if (mMoneyInputDialog != null) {
            mMoneyInputDialog.dismiss();
            mMoneyInputDialog = null;
        }
    }

    @Override
    public void showMoneyInput() {
        // Keeps at most one input dialog open at a time.
        dismissMoneyInputDialog();

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(R.layout.zcool_hw_module_publishrewardoffered_money_input_dialog)
                .setCancelable(true)
                .show();
        mMoneyInputDialog = dialog;

        // Looked up only after show(), because the dialog builds its content view at that point.
        final EditText input = (EditText) dialog.findViewById(R.id.input);
        if (input != null) {
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (mDefaultPresenter != null) {
                        // The raw text is passed on unparsed, so empty input reaches the presenter
                        // as "".
                        mDefaultPresenter.onMoneyInputSubmit(input.getText().toString());
                    }
                    return true;
                }
            });
        }
        View submit = dialog.findViewById(R.id.submit);
        // The button is wired only if the input field was found, since its click reads that field.
        if (submit != null && input != null) {
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDefaultPresenter != null) {
                        mDefaultPresenter.onMoneyInputSubmit(input.getText().toString());
                    }
                }
            });
        }
    }

    @Override
    public int getMoney() {
        return mMoney;
    }

    @Override
    public int getTime() {
        return mTime;
    }

    @Override
    public void setTime(int time) {
        if (mItemTimeText != null) {
            mTime = time;
            // For example, 48 shows as "48小时".
            mItemTimeText.setText(time + "小时");
        }
    }

    /**
     * Does not call the superclass; the presenter decides what happens and uses dispatchBack to
     * actually leave.
     */
    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    private class PayInfoSelector {

        /**
         * All four click handlers pass the same tag, so they share one gate: a handler does its
         * work only when mark returns true.
         */
        private final SimpleEventTag mSimpleEventTag = new SimpleEventTag(300);
        private final EventTag mEventClick = EventTag.newTag();

        final int mMoney;
        final PayWayInfo mPayWayInfo;
        /**
         * The balance, never below 0. Each *Used array holds a single int so that
         * dispatchPayMoneysTo can write any slot it is handed, in whatever role order the caller
         * chooses.
         */
        final int mYueAvailable;
        final int[] mYuePayUsed;
        final int[] mAliPayUsed;
        final int[] mWeixinPayUsed;

        private PayInfoSelector(int money, PayWayInfo payWayInfo) {
            mMoney = money;
            mPayWayInfo = payWayInfo;
            // A null balance and a non-positive balanceAvailable both give 0.
            if (payWayInfo.balance != null && payWayInfo.balance.balanceAvailable > 0) {
                mYueAvailable = payWayInfo.balance.balanceAvailable;
            } else {
                mYueAvailable = 0;
            }
            mYuePayUsed = new int[]{mYueAvailable};
            mAliPayUsed = new int[]{0};
            mWeixinPayUsed = new int[]{0};
            dispatchPayMoneysTo(mYuePayUsed, mAliPayUsed, mWeixinPayUsed);
        }

        /**
         * Fills the slots by priority. The first slot takes its current value capped at the whole
         * amount, the second takes the rest, and the third gets 0. Every slot is overwritten, so
         * only the first slot's incoming value matters. E.g. for an amount of 5000: first 2000
         * gives 2000, 3000, 0; first 8000 or Integer.MAX_VALUE gives 5000, 0, 0; first 0 gives 0,
         * 5000, 0. An amount of 0 or less clears all three slots.
         */
        private void dispatchPayMoneysTo(int[] first, int[] second, int[] third) {
            if (mMoney <= 0) {
                first[0] = 0;
                second[0] = 0;
                third[0] = 0;
            } else if (first[0] >= mMoney) {
                first[0] = mMoney;
                second[0] = 0;
                third[0] = 0;
            } else if (first[0] > 0) {
                first[0] = first[0];
                second[0] = mMoney - first[0];
                third[0] = 0;
            } else {
                first[0] = 0;
                second[0] = mMoney;
                third[0] = 0;
            }
        }

        public void update() {
            if (mPayOverlay != null) {
                mPayOverlay.show(mYueAvailable, mYuePayUsed[0], mAliPayUsed[0], mWeixinPayUsed[0]);
            }
        }

        public void onYuePayClick() {
            if (mSimpleEventTag.mark(mEventClick)) {
                // The current selection is read from which slots are above 0.
                boolean useYue = mYuePayUsed[0] > 0;
                boolean useAliPay = mAliPayUsed[0] > 0;
                boolean useWeixinPay = mWeixinPayUsed[0] > 0;
                // Turning the balance off moves the whole amount to Weixin Pay only if Weixin Pay
                // was the sole other method in use; otherwise it all goes to Alipay. E.g. a split
                // of 2000 balance and 3000 Alipay for 5000 becomes 5000 on Alipay.
                if (useYue) {
                    // 取消余额支付
                    if (!useAliPay && useWeixinPay) {
                        // 取消余额支付, 全部使用微信支付
                        mWeixinPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mWeixinPayUsed, mAliPayUsed, mYuePayUsed);
                        update();
                    } else {
                        // 取消余额支付, 全部使用支付宝支付
                        mAliPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mAliPayUsed, mWeixinPayUsed, mYuePayUsed);
                        update();
                    }
                } else {
                    // 使用余额支付
                    if (!useAliPay && useWeixinPay) {
                        // 使用余额支付, 不足部分使用微信支付
                        mYuePayUsed[0] = mYueAvailable;
                        // Puts the full balance first and the rest on Weixin Pay; with a balance
                        // of 0, the whole amount goes to Weixin Pay.
                        mWeixinPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mYuePayUsed, mWeixinPayUsed, mAliPayUsed);
                        update();
                    } else {
                        // 使用余额支付, 不足部分使用支付宝支付
                        mYuePayUsed[0] = mYueAvailable;
                        // Puts the full balance first and the rest on Alipay. E.g. a balance of
                        // 2000 against 5000 gives 2000 and 3000; a balance of 8000 gives 5000 and
                        // 0.
                        mAliPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mYuePayUsed, mAliPayUsed, mWeixinPayUsed);
                        update();
                    }
                }
            }
        }

        public void onAliPayClick() {
            if (mSimpleEventTag.mark(mEventClick)) {
                boolean useYue = mYuePayUsed[0] > 0;
                boolean useAliPay = mAliPayUsed[0] > 0;
                boolean useWeixinPay = mWeixinPayUsed[0] > 0;
                // Clicking Alipay while it is in use changes nothing. Otherwise, Weixin Pay's
                // share moves to Alipay only when balance and Weixin Pay were both in use; in
                // every other case Alipay takes the whole amount and the balance is dropped.
                if (useAliPay) {
                    // 已经使用支付宝支付, 不做任何处理
                } else {
                    // 使用支付宝支付
                    if (useYue && useWeixinPay) {
                        // 保留余额支付, 不足部分使用支付宝支付, 取消微信支付
                        mYuePayUsed[0] = mYueAvailable;
                        mAliPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mYuePayUsed, mAliPayUsed, mWeixinPayUsed);
                        update();
                    } else {
                        // 全部使用支付宝支付, 取消余额支付和微信支付
                        mAliPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mAliPayUsed, mWeixinPayUsed, mYuePayUsed);
                        update();
                    }
                }
            }
        }

        public void onWeixinPayClick() {
            if (mSimpleEventTag.mark(mEventClick)) {
                boolean useYue = mYuePayUsed[0] > 0;
                boolean useAliPay = mAliPayUsed[0] > 0;
                boolean useWeixinPay = mWeixinPayUsed[0] > 0;
                // Mirrors onAliPayClick. Clicking Weixin Pay while it is in use changes nothing.
                // Balance is kept only when it was paired with Alipay; otherwise Weixin Pay takes
                // the whole amount.
                if (useWeixinPay) {
                    // 已经使用微信支付, 不做任何处理
                } else {
                    // 使用微信支付
                    if (useYue && useAliPay) {
                        // 保留余额支付, 不足部分使用微信支付, 取消支付宝支付
                        mYuePayUsed[0] = mYueAvailable;
                        mWeixinPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mYuePayUsed, mWeixinPayUsed, mAliPayUsed);
                        update();
                    } else {
                        // 全部使用微信支付, 取消余额支付和支付宝支付
                        mWeixinPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mWeixinPayUsed, mAliPayUsed, mYuePayUsed);
                        update();
                    }
                }
            }
        }

        public void onSubmitClick() {
            if (mSimpleEventTag.mark(mEventClick)) {
                if (mDefaultPresenter != null) {
                    // Hands the amount and the three shares to the presenter exactly as the
                    // overlay last showed them.
                    mDefaultPresenter.onPaySubmit(mMoney, mYuePayUsed[0], mAliPayUsed[0], mWeixinPayUsed[0]);
                }
            }
        }
    }

    /**
     * Binds the rows inside the content overlay and forwards their clicks to the current
     * PayInfoSelector; until showPayInfo runs there is no selector, and row clicks do nothing.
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
                @Override
                public void onClick(View v) {
                    if (mDefaultPresenter != null) {
                        // 默认的点击背景等同于点击返回按钮
                        mDefaultPresenter.onBackClick();
                    }
                }
            });

            mItemYuePay = ViewUtil.findViewByID(mItemView, R.id.item_yue);
            mItemYuePayValue = ViewUtil.findViewByID(mItemView, R.id.item_yuepay_value);
            mItemYuePayUsed = ViewUtil.findViewByID(mItemView, R.id.item_yuepay_used);
            mItemYuePay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPayInfoSelector != null) {
                        mPayInfoSelector.onYuePayClick();
                    }
                }
            });

            mItemAliPay = ViewUtil.findViewByID(mItemView, R.id.item_alipay);
            mItemAliPayUsed = ViewUtil.findViewByID(mItemView, R.id.item_alipay_used);
            mItemAliPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPayInfoSelector != null) {
                        mPayInfoSelector.onAliPayClick();
                    }
                }
            });

            mItemWeixinPay = ViewUtil.findViewByID(mItemView, R.id.item_weixinpay);
            mItemWeixinPayUsed = ViewUtil.findViewByID(mItemView, R.id.item_weixinpay_used);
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

        /**
         * Amounts are shown as hundredths, e.g. 1234 becomes "12.34", and a negative balance is
         * shown as 0. A row is marked selected only when its share is above 0, and an unselected
         * row shows no amount.
         */
        private void show(int yuePayValue, int yuePayUsed, int aliPayUsed, int weixinPayUsed) {
            mItemView.setVisibility(View.VISIBLE);

            if (yuePayValue < 0) {
                yuePayValue = 0;
            }
            mItemYuePayValue.setText(String.format(Locale.getDefault(), "(%.2f元)", (float) yuePayValue / 100F));
            if (yuePayUsed > 0) {
                mItemYuePay.setSelected(true);
                mItemYuePayUsed.setText(String.format(Locale.getDefault(), "-￥%.2f", (float) yuePayUsed / 100F));
            } else {
                mItemYuePay.setSelected(false);
                mItemYuePayUsed.setText(null);
            }

            if (aliPayUsed > 0) {
                mItemAliPay.setSelected(true);
                mItemAliPayUsed.setText(String.format(Locale.getDefault(), "-￥%.2f", (float) aliPayUsed / 100F));
            } else {
                mItemAliPay.setSelected(false);
                mItemAliPayUsed.setText(null);
            }

            if (weixinPayUsed > 0) {
                mItemWeixinPay.setSelected(true);
                mItemWeixinPayUsed.setText(String.format(Locale.getDefault(), "-￥%.2f", (float) weixinPayUsed / 100F));
            } else {
                mItemWeixinPay.setSelected(false);
                mItemWeixinPayUsed.setText(null);
            }
        }

        private void hide() {
            mItemView.setVisibility(View.GONE);
        }

        public boolean isShown() {
            return mItemView.getVisibility() == View.VISIBLE ? true : false;
        }
    }

}
