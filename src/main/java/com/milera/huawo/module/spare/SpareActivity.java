/*
 * Runs the screen for tipping the author of a drawing: it shows the author's avatar and name, the
 * photo and the drawing, and lets the user choose a preset amount or type one in. User actions go
 * to a SparePresenter, and the presenter calls back through the SpareView methods here to show
 * dialogs, the payment overlay and the Alipay or WeChat Pay flows. The Drawing reaches the
 * activity through a static holder keyed by id, so callers must build the Intent with startIntent.
 * In the payment overlay, a PayInfoSelector holds how the amount is split between balance, Alipay
 * and WeChat Pay, and a PayOverlay draws that split.
 */
package com.milera.huawo.module.spare;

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
import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.lang.ThreadPool;
import com.ixtenor.acommon.lang.Threads;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.ishare.IShareConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.milera.app.BaseActivity;
import com.milera.app.ToastUtil;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.PayResult;
import com.milera.huawo.ext.api.entity.PayWayInfo;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

import java.util.Locale;
import java.util.Map;

/**
 * 赞赏画像
 */
public class SpareActivity extends BaseActivity implements SpareView {

    private static final String TAG = "SpareActivity";

    /**
     * Puts only the id in the Intent and keeps the Drawing itself in UnsafeDrawingHost, so a later
     * startIntent call replaces the item and onCreate accepts only the matching id.
     */
    public static Intent startIntent(Context context, Drawing item) {
        Intent starter = new Intent(context, SpareActivity.class);
        starter.putExtra("extra.DRAWING_ID", item.id);
        UnsafeDrawingHost.setItem(item);
        return starter;
    }

    private ToolbarAdapter mToolbarAdapter;

    private View mAvatar;
    private TextView mUsername;

    /**
     * Kept so each dialog can be dismissed before a new one is shown, which keeps at most one of
     * each kind on screen.
     */
    private AlertDialog mMoneyInputDialog, mConfirmLoadingDialog;

    private ViewGroup mContentOverlay;
    private PayOverlay mPayOverlay;

    /**
     * Null until showPayInfo runs, and replaced on every later call.
     */
    private PayInfoSelector mPayInfoSelector;

    private Drawing mItem;

    private SparePresenter mDefaultPresenter;

    /**
     * Stops and finishes before setContentView when the Drawing cannot be found, so none of the
     * views or the presenter are created in that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which getItem can match only if a stored Drawing has that id.
        int drawingID = getIntent().getIntExtra("extra.DRAWING_ID", -1);
        mItem = UnsafeDrawingHost.getItem(drawingID);
        // The holder is a static field, so a new process starts with it empty, and this branch
        // closes the screen.
        if (mItem == null) {
            CommonLog.e(TAG + " drawing item not found.");
            finish();
            return;
        }
        setContentView(R.layout.zcool_hw_module_spare_activity);
        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("打赏画像");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mAvatar = ViewUtil.findViewByID(this, R.id.avatar);
        SimpleDraweeViewHelper.setImageURI(mAvatar, ImageUrlUtil.getMiddleAvatarImage(mItem.getUserAvatar()));

        mUsername = (TextView) ViewUtil.findViewByID(this, R.id.username);
        mUsername.setText(mItem.getUsername());

        View feedPhoto = ViewUtil.findViewByID(this, R.id.feed_photo);
        View feedDrawing = ViewUtil.findViewByID(this, R.id.feed_drawing);

        SimpleDraweeViewHelper.setImageURI(feedPhoto, ImageUrlUtil.getHalfScreenWidth3x4Image(mItem.getPhotoUrl()));
        SimpleDraweeViewHelper.setImageURI(feedDrawing, ImageUrlUtil.getHalfScreenWidth3x4Image(mItem.getDrawingUrl()));

        View money5 = ViewUtil.findViewByID(this, R.id.money_5);
        View money10 = ViewUtil.findViewByID(this, R.id.money_10);
        View money20 = ViewUtil.findViewByID(this, R.id.money_20);
        View money50 = ViewUtil.findViewByID(this, R.id.money_50);

        // Each preset button passes its fixed amount to the presenter; the null check covers
        // clicks before the presenter is set at the end of onCreate.
        money5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.submitWithMoney(5);
                }
            }
        });
        money10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.submitWithMoney(10);
                }
            }
        });
        money20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.submitWithMoney(20);
                }
            }
        });
        money50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.submitWithMoney(50);
                }
            }
        });

        View moneyOther = ViewUtil.findViewByID(this, R.id.money_other);
        moneyOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onOtherMoneyClick();
                }
            }
        });

        // The overlay starts hidden and is shown only by showPayInfo through
        // PayInfoSelector.update.
        mContentOverlay = (ViewGroup) ViewUtil.findViewByID(this, R.id.zcool_hw_content_overlay);
        mPayOverlay = new PayOverlay(mContentOverlay);
        mPayOverlay.hide();

        // The presenter is created last, after every view it may call back into exists.
        mDefaultPresenter = addAutoCloseRef(new SparePresenter(this));
        mDefaultPresenter.postPrepare();
    }

    /**
     * A successful payment just closes this screen.
     */
    @Override
    public void showPaySuccessPage() {
        finish();
    }

    @Override
    public Drawing getDrawingItem() {
        return mItem;
    }

    /**
     * Null until showPayInfo has created a selector.
     */
    @Override
    public PayWayInfo getPayWayInfo() {
        return mPayInfoSelector == null ? null : mPayInfoSelector.mPayWayInfo;
    }

    /**
     * The Alipay SDK's payV2 blocks until the payment ends, so it runs on a pool thread and its
     * result is handed back to the UI thread.
     */
    @Override
    public void startAliPay(final String sign) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(SpareActivity.this);
                final Map<String, String> result = alipay.payV2(sign, true);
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

    /**
     * Skips the result when isAvailable() is false. Status "9000" counts as success; any other
     * status, including null, is reported as a failure. The loading dialog is closed either way.
     */
    private void onAliPayResult(Map<String, String> result) {
        if (!isAvailable()) {
            return;
        }

        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();

        if (TextUtils.equals(resultStatus, "9000")) {
            // 支付成功
            ToastUtil.showMessage("支付成功");
            hideConfirmLoading();
            showPaySuccessPage();
        } else {
            // 支付失败
            ToastUtil.showMessage("支付失败");
            hideConfirmLoading();
        }
    }

    /**
     * Checks, each time the screen returns, for a WeChat Pay result recorded by
     * WXPayEntryActivity; the null check is there because unboxing a null Boolean would throw.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Boolean result = WXPayEntryActivity.BadPayResult.getBadPayResult();
        if (result != null && result) {
            CommonLog.e(TAG + " weixin pay bad result is true");
            ToastUtil.showMessage("支付成功");
            showPaySuccessPage();
        }
    }

    private IWXAPI mWXApi;

    /**
     * Creates and registers the WeChat API object once per activity; synchronized so two callers
     * cannot both see null and create it twice.
     */
    private synchronized void initWeixinPay() {
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(AppContext.getContext(), IShareConfig.getWeixinAppKey());
            mWXApi.registerApp(IShareConfig.getWeixinAppKey());
        }
    }

    /**
     * Registration comes first because mWXApi must exist and be registered before sendReq. The
     * order values are copied as given into the PayReq.
     */
    @Override
    public void startWeixinPay(String partnerId, String prepayId, String package_, String nonceStr, String timeStamp, String sign) {
        // 微信支付需要提前注册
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
    public void dismissOtherMoneyInput() {
        dismissMoneyInputDialog();
    }

    /**
     * Closes any earlier loading dialog first so the field tracks the only one; the dialog cannot
     * be cancelled, so it stays until hideConfirmLoading or the payment result closes it.
     */
    @Override
    public void showConfirmLoading() {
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

    /**
     * Needs a non-null payWayInfo because the selector reads its balance. Each call starts a fresh
     * split for the given amount and then shows the overlay.
     */
    @Override
    public void showPayInfo(int money, PayWayInfo payWayInfo) {
        if (mPayOverlay != null) {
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

    /**
     * Calls the superclass directly because this class's onBackPressed sends back to the
     * presenter; the presenter uses this method when it really wants to leave.
     */
    @Override
    public boolean dispatchBack() {
        super.onBackPressed();
        return true;
    }

    private void dismissMoneyInputDialog() {
        if (mMoneyInputDialog != null) {
            mMoneyInputDialog.dismiss();
            mMoneyInputDialog = null;
        }
    }

    /**
     * Views are looked up on the dialog after show(), when its layout exists. Both the keyboard
     * action and the submit button send the current text to the presenter.
     */
    @Override
    public void showMoneyInput() {
        dismissMoneyInputDialog();

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(R.layout.zcool_hw_module_spare_money_input_dialog)
                .setCancelable(true)
                .show();
        mMoneyInputDialog = dialog;

        final EditText input = (EditText) dialog.findViewById(R.id.input);
        if (input != null) {
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (mDefaultPresenter != null) {
                        mDefaultPresenter.onMoneyInputSubmit(input.getText().toString());
                    }
                    // Returning true consumes every editor action, whatever its id.
                    return true;
                }
            });
        }

        View submit = dialog.findViewById(R.id.submit);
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

    /**
     * Back is always handed to the presenter, which decides whether to hide the overlay or call
     * dispatchBack.
     */
    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    /**
     * Holds how mMoney is split among balance (yue), Alipay and WeChat Pay. Each value sits in a
     * one-element array so dispatchPayMoneysTo can fill any three of them in a chosen priority
     * order.
     */
    private class PayInfoSelector {
        /**
         * All four click handlers share this tag and event, so they are gated together: a handler
         * acts only when mark returns true.
         */
        private final SimpleEventTag mSimpleEventTag = new SimpleEventTag(300L);
        private final EventTag mEventClick = EventTag.newTag();

        final int mMoney;
        final PayWayInfo mPayWayInfo;
        /**
         * Usable balance, with a missing or non-positive balance taken as 0.
         */
        final int mYueAvailable;

        final int[] mYuePayUsed;
        final int[] mAliPayUsed;
        final int[] mWeixinPayUsed;

        private PayInfoSelector(int money, PayWayInfo payWayInfo) {
            mMoney = money;
            mPayWayInfo = payWayInfo;
            if (payWayInfo.balance == null || payWayInfo.balance.balanceAvailable <= 0) {
                mYueAvailable = 0;
            } else {
                mYueAvailable = payWayInfo.balance.balanceAvailable;
            }

            // The initial split fills from balance first and puts the rest on Alipay; WeChat Pay
            // starts unused.
            mYuePayUsed = new int[]{mYueAvailable};
            mAliPayUsed = new int[]{0};
            mWeixinPayUsed = new int[]{0};

            dispatchPayMoneysTo(mYuePayUsed, mAliPayUsed, mWeixinPayUsed);
        }

        /**
         * Fills first up to mMoney, gives the remainder to second and zeroes third. Setting first
         * to Integer.MAX_VALUE before the call makes it take the whole amount. Example with mMoney
         * 1000: first 300 gives 300/700/0; first MAX_VALUE gives 1000/0/0; first 0 gives 0/1000/0.
         */
        private void dispatchPayMoneysTo(int[] first, int[] second, int[] third) {
            // A zero or negative amount clears all three.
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

        /**
         * Redraws the overlay from the current split; it also makes the overlay visible.
         */
        public void update() {
            if (mPayOverlay != null) {
                mPayOverlay.show(mYueAvailable, mYuePayUsed[0], mAliPayUsed[0], mWeixinPayUsed[0]);
            }
        }

        /**
         * Turns balance on or off. When it is switched off, the whole amount goes to Alipay unless
         * WeChat Pay alone was carrying the rest. When it is switched on, balance is refilled and
         * that same method covers the gap. Example: mMoney 1000 and balance 300 selected with
         * Alipay 700; a tap gives Alipay 1000 and balance 0.
         */
        public void onYuePayClick() {
            if (mSimpleEventTag.mark(mEventClick)) {
                // Choices are read from which amounts are above zero, so a method carrying 0
                // counts as not selected.
                boolean useYue = mYuePayUsed[0] > 0;
                boolean useAliPay = mAliPayUsed[0] > 0;
                boolean useWeixinPay = mWeixinPayUsed[0] > 0;

                if (useYue) {
                    // 已选择了余额支付
                    if (useAliPay || !useWeixinPay) {
                        // 取消余额支付，全部使用支付宝
                        mAliPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mAliPayUsed, mWeixinPayUsed, mYuePayUsed);
                        update();
                    } else {
                        // 取消余额支付，全部使用微信
                        mWeixinPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mWeixinPayUsed, mAliPayUsed, mYuePayUsed);
                        update();
                    }
                } else {
                    // 未选择余额支付，选择使用余额支付
                    if (useAliPay || !useWeixinPay) {
                        // 使用支付宝补足差额
                        mYuePayUsed[0] = mYueAvailable;
                        // With a balance of 0, the dispatch leaves balance at 0 and puts the whole
                        // amount on Alipay.
                        mAliPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mYuePayUsed, mAliPayUsed, mWeixinPayUsed);
                        update();
                    } else {
                        // 使用微信补足差额
                        mYuePayUsed[0] = mYueAvailable;
                        mWeixinPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mYuePayUsed, mWeixinPayUsed, mAliPayUsed);
                        update();
                    }
                }
            }
        }

        /**
         * Does nothing if Alipay already carries money. It keeps balance only when balance is
         * paired with WeChat Pay; otherwise Alipay takes the whole amount and the other two become
         * 0.
         */
        public void onAliPayClick() {
            if (mSimpleEventTag.mark(mEventClick)) {
                boolean useYue = mYuePayUsed[0] > 0;
                boolean useAliPay = mAliPayUsed[0] > 0;
                boolean useWeixinPay = mWeixinPayUsed[0] > 0;

                if (!useAliPay) {
                    if (useYue && useWeixinPay) {
                        // 保留余额支付，使用支付宝补足差额
                        mYuePayUsed[0] = mYueAvailable;
                        mAliPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mYuePayUsed, mAliPayUsed, mWeixinPayUsed);
                        update();
                    } else {
                        // 全部使用支付宝
                        mAliPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mAliPayUsed, mWeixinPayUsed, mYuePayUsed);
                        update();
                    }
                }
            }
        }

        /**
         * Mirrors onAliPayClick: balance is kept only when it is paired with Alipay, which then
         * gives its share to WeChat Pay; otherwise WeChat Pay takes the whole amount.
         */
        public void onWeixinPayClick() {
            if (mSimpleEventTag.mark(mEventClick)) {
                boolean useYue = mYuePayUsed[0] > 0;
                boolean useAliPay = mAliPayUsed[0] > 0;
                boolean useWeixinPay = mWeixinPayUsed[0] > 0;

                if (!useWeixinPay) {
                    if (useYue && useAliPay) {
                        // 保留余额支付，使用微信补足差额
                        mYuePayUsed[0] = mYueAvailable;
                        mWeixinPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mYuePayUsed, mWeixinPayUsed, mAliPayUsed);
                        update();
                    } else {
                        // 全部使用微信
                        mWeixinPayUsed[0] = Integer.MAX_VALUE;
                        dispatchPayMoneysTo(mWeixinPayUsed, mAliPayUsed, mYuePayUsed);
                        update();
                    }
                }
            }
        }

        /**
         * Sends the amount and the current three-way split to the presenter, gated by the same tag
         * as the method clicks.
         */
        public void onSubmitClick() {
            if (mSimpleEventTag.mark(mEventClick)) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onPaySubmit(mMoney, mYuePayUsed[0], mAliPayUsed[0], mWeixinPayUsed[0]);
                }
            }
        }

    }

    /**
     * Binds the payment overlay's rows to the selector. Amounts are divided by 100 and shown with
     * two decimals, and a row is marked selected only when its amount is above zero.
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
            // A tap on the overlay's background is treated like back, so the presenter decides
            // what to close.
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

        /**
         * Example: yuePayValue 1250 and aliPayUsed 700 show "(12.50元)" and "-￥7.00". A zero amount
         * clears that row's text. The number format follows the default Locale.
         */
        private void show(int yuePayValue, int yuePayUsed, int aliPayUsed, int weixinPayUsed) {
            mItemView.setVisibility(View.VISIBLE);

            // A negative balance is shown as zero.
            if (yuePayValue < 0) {
                yuePayValue = 0;
            }
            mItemYuePayValue.setText(String.format(Locale.getDefault(), "(%.2f元)", (float) yuePayValue / 100));

            if (yuePayUsed > 0) {
                mItemYuePay.setSelected(true);
                mItemYuePayUsed.setText(String.format(Locale.getDefault(), "-￥%.2f", (float) yuePayUsed / 100));
            } else {
                mItemYuePay.setSelected(false);
                mItemYuePayUsed.setText(null);
            }

            if (aliPayUsed > 0) {
                mItemAliPay.setSelected(true);
                mItemAliPayUsed.setText(String.format(Locale.getDefault(), "-￥%.2f", (float) aliPayUsed / 100));
            } else {
                mItemAliPay.setSelected(false);
                mItemAliPayUsed.setText(null);
            }

            if (weixinPayUsed > 0) {
                mItemWeixinPay.setSelected(true);
                mItemWeixinPayUsed.setText(String.format(Locale.getDefault(), "-￥%.2f", (float) weixinPayUsed / 100));
            } else {
                mItemWeixinPay.setSelected(false);
                mItemWeixinPayUsed.setText(null);
            }
        }

        private void hide() {
            mItemView.setVisibility(View.GONE);
        }

        /**
         * Counts as shown only while the root is VISIBLE; both INVISIBLE and GONE count as hidden.
         */
        public boolean isShown() {
            return mItemView.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Holds a single Drawing in a static field to pass it from startIntent to onCreate; a second
     * setItem call replaces the first.
     */
    private static class UnsafeDrawingHost {
        private static Drawing sItem;

        public static void setItem(Drawing item) {
            sItem = item;
        }

        /**
         * Returns the stored item only when its id equals drawingID, and null otherwise, including
         * when nothing has been stored.
         */
        public static Drawing getItem(int drawingID) {
            if (sItem == null || sItem.id != drawingID) {
                return null;
            }
            return sItem;
        }
    }

}
