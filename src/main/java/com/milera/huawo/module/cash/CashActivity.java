/*
 * Screen that shows the total and available balance and the minimum withdrawal, and forwards
 * toolbar and button taps to CashPresenter. The click handlers are wired before the presenter
 * exists, so each one checks it for null. The presenter is created last and posts its preparation.
 * The balance is reloaded on every onResume, and the presenter calls back through the CashView
 * methods to update text or open the detail web page and the cash form.
 */
package com.milera.huawo.module.cash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.api.entity.Balance;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.cashform.CashFormActivity;
import com.milera.huawo.module.webview.WebActivity;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;

public class CashActivity extends BaseActivity implements CashView {

    public static Intent startIntent(Context context) {
        Intent starter = new Intent(context, CashActivity.class);
        return starter;
    }

    private ToolbarAdapter mToolbarAdapter;
    private TextView mBalanceTotalText;
    private TextView mBalanceAvailableText;
    private TextView mMinCashText;
    private View mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_cash_activity);

        // The layout has just been set, so ActivityHost can find R.id.toolbar under the content
        // root.
        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });
        mToolbarAdapter.setTitle("申请提现");
        mToolbarAdapter.setMore("余额明细");
        mToolbarAdapter.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBalanceDetailClick();
                }
            }
        });

        mBalanceTotalText = ViewUtil.findViewByID(this, R.id.balance_total_text);
        mBalanceAvailableText = ViewUtil.findViewByID(this, R.id.balance_available_text);
        mMinCashText = ViewUtil.findViewByID(this, R.id.min_cash_text);
        mSubmit = ViewUtil.findViewByID(this, R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });

        // Created after every view field is assigned, so those views exist before postPrepare
        // begins. It is registered through addAutoCloseRef on this activity.
        mDefaultPresenter = this.addAutoCloseRef(new CashPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDefaultPresenter != null) {
            mDefaultPresenter.loadBalanceData();
        }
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
    public void showBalance(Balance balance) {
        if (mBalanceTotalText != null) {
            // Amounts arrive in hundredths. For example, a balanceTotal of 12345 becomes 123.45
            // and is shown with a currency sign and two decimals.
            mBalanceTotalText.setText(String.format(Locale.getDefault(), "￥%.2f", (float) balance.balanceTotal / 100));
        }

        if (mBalanceAvailableText != null) {
            mBalanceAvailableText.setText(String.format(Locale.getDefault(), "￥%.2f", (float) balance.balanceAvailable / 100));
        }
    }

    @Override
    public void openBalanceDetailView(String url, Map<String, String> headers) {
        // Opens the given URL in WebActivity with a fixed title, passing the headers along.
        startActivity(WebActivity.startIntent(this, url, "余额明细", headers));
    }

    @Override
    public void openCashFormView() {
        startActivity(CashFormActivity.startIntent(this));
    }

    @Override
    public void showMinCash(int minCashBalance) {
        if (mMinCashText != null) {
            // The pattern drops trailing zeros. For example, a minimum of 10000 shows as 100, 150
            // as 1.5, and 5 as 0.05.
            mMinCashText.setText(String.format(Locale.getDefault(), "*提现金额需大于%s元", mFormat.format((float) minCashBalance / 100)));
        }
    }

    /**
     * Initialized when the activity is constructed, so it is ready before showMinCash can run.
     */
    private final DecimalFormat mFormat = new DecimalFormat("#######0.##");
    private CashPresenter mDefaultPresenter;

}
