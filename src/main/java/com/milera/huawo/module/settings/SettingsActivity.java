/*
 * Settings screen that ties each row and switch to one SettingsPresenter method, and implements
 * SettingsView so the presenter can fill in text, flip switches and open other screens. Control
 * runs from a view event to a presenter handler, then back into one of the SettingsView methods
 * here. The toolbar arrow and the system back key both go through the presenter, which returns
 * through dispatchBack to the normal back step. The balance is requested again on each onResume.
 * showDebugView offers a dialog of CrashReport test actions.
 */
package com.milera.huawo.module.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.SystemUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.milera.app.BaseActivity;
import com.milera.app.ToastUtil;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.cash.CashActivity;
import com.milera.huawo.module.feedback.FeedbackActivity;
import com.milera.huawo.module.main.MainActivity;
import com.milera.huawo.module.sign.SignActivity;
import com.milera.huawo.module.webview.WebActivity;

import java.util.Locale;

public class SettingsActivity extends BaseActivity implements SettingsView {

    /**
     * Carries no extras, so the screen needs nothing from its caller.
     */
    public static Intent startIntent(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        return intent;
    }

    /**
     * Kept in a field only to hold the toolbar set up in onCreate; nothing else reads it.
     */
    private ToolbarAdapter mToolbarAdapter;
    private View mSettingsBalance;
    /**
     * Filled by showBalance; cleared when the balance is negative.
     */
    private TextView mSettingsBalancePreview;
    private SwitchCompat mNoticeSwitchCompat;
    private SwitchCompat mImSwitchCompat;
    private View mItemLikeus;
    private View mItemFeedback;
    private View mItemAboutus;
    private View mItemResetPassword;
    private View mItemCacheClean;
    /**
     * Receives the cache size text from the presenter: parentheses around a size, an empty string,
     * or null while clearing.
     */
    private TextView mItemCacheSizePreview;
    private View mSettingsSignOut;
    private TextView mSettingsAppInfo;
    /**
     * Assigned only at the end of onCreate, after every listener is attached; each listener and
     * callback checks it for null and does nothing while it is unset.
     */
    private SettingsPresenter mDefaultPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_settings_activity);

        // The toolbar arrow calls the same onBackClick as onBackPressed, so both share the
        // presenter's click gate.
        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("设置");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mSettingsBalance = ViewUtil.findViewByID(this, R.id.settings_item_balance);
        mSettingsBalancePreview = ViewUtil.findViewByID(this, R.id.settings_item_balance_preview);
        mSettingsBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSettingsBalanceClick();
                }
            }
        });

        mNoticeSwitchCompat = ViewUtil.findViewByID(this, R.id.settings_item_notice_switch);
        // setChecked in setPushOn fires this listener when the state changes, so a value pushed
        // from the presenter is written back to the push manager as well as a user's toggle.
        mNoticeSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onPushSwitchChanged();
                }
            }
        });

        mImSwitchCompat = ViewUtil.findViewByID(this, R.id.settings_item_im_switch);
        // Same round trip as the push switch: setImOn from the presenter also ends in
        // onImSwitchChanged.
        mImSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onImSwitchChanged();
                }
            }
        });

        mItemLikeus = ViewUtil.findViewByID(this, R.id.settings_item_likeus);
        mItemLikeus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onLikeusClick();
                }
            }
        });

        mItemFeedback = ViewUtil.findViewByID(this, R.id.settings_item_feedback);
        mItemFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onFeedbackClick();
                }
            }
        });

        mItemAboutus = ViewUtil.findViewByID(this, R.id.settings_item_aboutus);
        mItemAboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onAboutusClick();
                }
            }
        });

        mItemResetPassword = ViewUtil.findViewByID(this, R.id.settings_item_resetpassword);
        mItemResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onResetPasswordClick();
                }
            }
        });

        mItemCacheClean = ViewUtil.findViewByID(this, R.id.settings_item_cache_clean);
        mItemCacheSizePreview = ViewUtil.findViewByID(this, R.id.settings_item_cache_size_preview);
        mItemCacheClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onCacheCleanClick();
                }
            }
        });

        // Uses SettingsActivity.this like the calls above use this; both name the same activity.
        mSettingsSignOut = ViewUtil.findViewByID(SettingsActivity.this, R.id.settings_sign_out);
        mSettingsSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSettingsSignOutClick();
                }
            }
        });

        mSettingsAppInfo = ViewUtil.findViewByID(this, R.id.settings_app_info);

        // Created only after every view is found, because the presenter's onPrepared calls
        // showSettingsAppInfo, showCacheSizePreview, setPushOn and setImOn, which need the bound
        // views.
        mDefaultPresenter = addAutoCloseRef(new SettingsPresenter(SettingsActivity.this));
        mDefaultPresenter.postPrepare();

        addTestCodeIfDebug();
    }

    private void addTestCodeIfDebug() {
    }

    /**
     * Builds a cancelable dialog from a fresh DebugItems; the tapped index goes to that object's
     * listener.
     */
    final void showDebugView() {
        DebugItems debugItems = new DebugItems();
        new AlertDialog.Builder(this)
                .setTitle("tencent bugly test")
                .setItems(debugItems.items, debugItems.listener)
                .setCancelable(true)
                .show();
    }

    /**
     * The three entries of items line up with switch cases 0, 1 and 2; a new entry needs a
     * matching case, or its tap falls to the default toast.
     */
    private class DebugItems {
        final CharSequence[] items = {"测试Java Crash", "测试ANR Crash", "测试Native Crash"};
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        // The toast is queued before the test call, which is meant to make the app
                        // fail in the named way.
                        ToastUtil.showMessage("测试Java Crash");
                        CrashReport.testJavaCrash();
                        break;
                    case 1:
                        ToastUtil.showMessage("测试ANR Crash");
                        CrashReport.testANRCrash();
                        break;
                    case 2:
                        ToastUtil.showMessage("测试Native Crash");
                        CrashReport.testNativeCrash();
                        break;
                    default:
                        ToastUtil.showMessage("未知项目");
                        break;
                }
            }
        };
    }

    @Override
    public boolean isPushOn() {
        // Reports false while the switch is not bound, so the presenter then turns push off.
        return mNoticeSwitchCompat != null ? mNoticeSwitchCompat.isChecked() : false;
    }

    @Override
    public void setPushOn(boolean on) {
        if (mNoticeSwitchCompat != null) {
            mNoticeSwitchCompat.setChecked(on);
        }
    }

    @Override
    public boolean isImOn() {
        // Same fallback as isPushOn: false while the switch is not bound.
        return mImSwitchCompat != null ? mImSwitchCompat.isChecked() : false;
    }

    @Override
    public void setImOn(boolean on) {
        if (mImSwitchCompat != null) {
            mImSwitchCompat.setChecked(on);
        }
    }

    @Override
    public void openFeedbackView() {
        startActivity(FeedbackActivity.startIntent(this));
    }

    @Override
    public void openWeb(String url) {
        // Only the url is supplied; the two remaining WebActivity arguments are passed as null.
        Intent intent = WebActivity.startIntent(this, url, null, null);
        startActivity(intent);
    }

    @Override
    public void openMarket() {
        // Uses this app's own package name, so the store listing opened is this app's.
        SystemUtil.openMarket(getPackageName());
    }

    @Override
    public void showCacheSizePreview(String cacheSize) {
        if (mItemCacheSizePreview != null) {
            mItemCacheSizePreview.setText(cacheSize);
        }
    }

    @Override
    public void showResetPasswordDialog() {
        // The dialog shows a fixed message only; its one button and a cancel both just close it.
        String message = "站酷帐号：请移步到站酷 APP 或者站酷网修改\n画我帐号：可使用验证码直接登录";
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void showBalance(int balanceTotal) {
        if (balanceTotal >= 0) {
            mSettingsBalancePreview.setText(String.format(Locale.getDefault(), "(余额 ￥%.2f)", balanceTotal / 100F));
        } else {
            mSettingsBalancePreview.setText(null);
        }
    }

    /**
     * The balance is reloaded on each resume, so coming back from the cash screen shows the
     * current amount.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mDefaultPresenter != null) {
            mDefaultPresenter.loadBalanceData();
        }
    }

    @Override
    public void openBalanceView() {
        startActivity(CashActivity.startIntent(this));
    }

    @Override
    public void openSignView() {
        startActivity(MainActivity.startIntent(SettingsActivity.this));
        startActivity(SignActivity.startIntent(SettingsActivity.this));
        finish();
    }

    @Override
    public void showSettingsAppInfo(String info) {
        if (mSettingsAppInfo != null) {
            mSettingsAppInfo.setText(info);
        }
    }

    /**
     * Calls super.onBackPressed directly because onBackPressed below is routed to the presenter;
     * calling that override here would send the back event round the loop again. Always reports it
     * as handled.
     */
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

}
