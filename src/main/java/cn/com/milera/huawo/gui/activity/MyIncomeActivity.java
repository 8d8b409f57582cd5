/*
 * MyIncomeActivity is the view side of a presenter pair. initializeView shows zero amounts and the
 * cash-out message from the app configuration at once; the presenter later fills in the amounts
 * through setMyBalance and setWithdrawalMoney. The three buttons only report clicks. The presenter
 * answers with navigateToWithdraw or one of the two web-page methods, passing the url and the
 * headers.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.MyIncomePresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.MyIncomePresenterImpl;
import cn.com.milera.huawo.viewmodel.MyIncomeView;

/**
 * The balance: the total and what can be withdrawn, the withdrawal rules, a withdrawal, and the
 * income list and monthly summary as web pages. The balance is loaded again on every resume.
 */
public class MyIncomeActivity extends ActivityBase implements MyIncomeView {

    TextView myBalanceText;
    TextView withdrawalMoneyText;
    TextView instructionText;

    MyIncomePresenter presenter;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_my_income;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        setTitle(R.string.my_balance);
        myBalanceText = (TextView) findViewById(R.id.textView_my_balance);
        withdrawalMoneyText = (TextView) findViewById(R.id.textView_withdrawal_money);
        instructionText = (TextView) findViewById(R.id.textView_instruction);
        // The zeros show as ￥0.00 until the presenter's amounts arrive.
        setMyBalance(0);
        setWithdrawalMoney(0);
        // The message comes from the configuration held by the application; a null message leaves
        // the text empty.
        setInstructionText(((DataManager) getApplicationContext()).getAppConfiguration().getCashOutMessage());
        // The text views are looked up before the presenter is created, so any call it makes back
        // into the view finds them set.
        resumePresenter();
        findViewById(R.id.button_apply_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickOnApplyWithdraw();
            }
        });
        findViewById(R.id.button_income_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickOnMyIncomeDetails();
            }
        });
        findViewById(R.id.button_monthly_summary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickOnMonthlySummary();
            }
        });
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        if (presenter == null) {
            presenter = new MyIncomePresenterImpl((DataManager) getApplicationContext(), this);
        }
    }

    /**
     * Amounts are in cents: 12345 is shown as ￥123.45.
     */
    @Override
    public void setMyBalance(int myBalance) {
        // The format uses the default locale, so some locales show a comma as the decimal mark.
        myBalanceText.setText(String.format("￥%.2f", myBalance / 100.0f));
    }

    @Override
    public void setWithdrawalMoney(int withdrawalMoney) {
        // The same rule in cents applies here: 5000 shows as ￥50.00.
        withdrawalMoneyText.setText(String.format("￥%.2f", withdrawalMoney / 100.0f));
    }

    /**
     * The rules come with "\n" written out as two characters; they break the lines.
     */
    @Override
    public void setInstructionText(String text) {
        // replace changes every written-out "\n", not only the first; a null text is passed on as
        // null.
        instructionText.setText(text == null ? null : text.replace("\\n", "\n"));
    }

    @Override
    public void navigateToWithdraw() {
        startActivity(new Intent(this, ApplyWithdrawActivity.class));
    }

    /**
     * The presenter hands the page's url and the request headers as JSON.
     */
    @Override
    public void navigateToMyIncomeDetails(String url, String headerJson) {
        // Both web pages open in WebViewActivity, with the title taken from a string resource. The
        // header JSON goes along with the url for the page request.
        startActivity(WebViewActivity.getIntentByURL(this, url, getString(R.string.income_details), headerJson));
    }

    @Override
    public void navigateToMonthlySummary(String url, String headerJson) {
        startActivity(WebViewActivity.getIntentByURL(this, url, getString(R.string.income_monthly_summary), headerJson));
    }
}
