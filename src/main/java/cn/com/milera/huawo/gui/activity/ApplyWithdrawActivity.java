/*
 * Runs a withdrawal screen that holds two sub-views in one layout: an input sub-view for choosing
 * an account and submitting, and a completed sub-view shown afterwards. Each sub-view has its own
 * copy of the account and amount views, and both copies are filled together so the completed
 * sub-view repeats what was entered. The presenter drives the screen through the ApplyWithdrawView
 * callbacks. The chosen account and the amount are kept in fields that the click handlers read
 * when they hand control back to the presenter.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.model.PaymentAccount;
import cn.com.milera.huawo.presenter.ApplyWithdrawPresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.ApplyWithdrawPresenterImpl;
import cn.com.milera.huawo.viewmodel.ApplyWithdrawView;

public class ApplyWithdrawActivity extends ActivityBase implements ApplyWithdrawView{

    TextView appliedWithdrawAmountView;
    TextView applyingWithdrawAmountView;
    TextView applyingAccountEmail;
    TextView applyingAccountName;
    TextView applyingAccountType;
    TextView appliedAccountEmail;
    TextView appliedAccountName;
    TextView appliedAccountType;
    TextView buttonAddChangeAccount;
    LinearLayout accountLayout;

    View inputWithdrawView;
    View completedWithdrawView;
    View buttonSubmitApplication;
    View buttonConfirm;
    ApplyWithdrawPresenter presenter;

    /**
     * A null account means none has been chosen; it decides between the add and change labels and
     * whether submitting is enabled.
     */
    PaymentAccount account = null;
    /**
     * Amount in hundredths of a yuan, as shown by the division by 100 when it is displayed.
     */
    int withdrawAmount;


    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_apply_withdraw;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        inputWithdrawView = findViewById(R.id.subview_applying_withdraw);
        completedWithdrawView = findViewById(R.id.subview_applied_withdraw);
        completedWithdrawView.setVisibility(View.GONE);
        inputWithdrawView.setVisibility(View.VISIBLE);
        // The same view ids exist in both sub-views, so each lookup is scoped to its sub-view to
        // keep the two copies apart.
        applyingAccountEmail = (TextView) inputWithdrawView.findViewById(R.id.textView_account_email);
        applyingAccountName = (TextView) inputWithdrawView.findViewById(R.id.account_name);
        applyingAccountType = (TextView) inputWithdrawView.findViewById(R.id.textView_account_type);
        applyingWithdrawAmountView = (TextView) inputWithdrawView.findViewById(R.id.inputText_withdraw_amount);
        accountLayout = (LinearLayout) inputWithdrawView.findViewById(R.id.account_layout);
        appliedAccountEmail = (TextView) completedWithdrawView.findViewById(R.id.textView_account_email);
        appliedAccountName = (TextView) completedWithdrawView.findViewById(R.id.account_name);
        appliedAccountType = (TextView) completedWithdrawView.findViewById(R.id.textView_account_type);
        appliedWithdrawAmountView = (TextView) completedWithdrawView.findViewById(R.id.inputText_withdraw_amount);
        setTitle(R.string.apply_withdraw);
        buttonSubmitApplication = inputWithdrawView.findViewById(R.id.button_confirm);
        buttonAddChangeAccount = (TextView) inputWithdrawView.findViewById(R.id.button_change_add_account);
        buttonConfirm = completedWithdrawView.findViewById(R.id.button_confirm);
        // Starts with no account and a zero amount, which leaves submit disabled until the
        // presenter supplies an account.
        setPayerAccount(null);
        setPayerWithdrawAmount(0);
        // Creates the presenter before the listeners are attached, because they dereference it
        // when clicked.
        resumePresenter();
        buttonSubmitApplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits the stored integer amount rather than parsing the displayed text.
                presenter.submitApplication(withdrawAmount);
            }
        });
        buttonAddChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account == null) {
                    presenter.clickOnAddAccount();
                } else {
                    presenter.clickOnChangeAccount();
                }
            }
        });
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThisView();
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
            presenter = new ApplyWithdrawPresenterImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    public void setPayerAccount(@Nullable PaymentAccount account) {
        this.account = account;
        // With no account, the account block is hidden; the text views keep their earlier values
        // but are not visible.
        if (account == null) {
            buttonAddChangeAccount.setText(R.string.add_alipay_account);
            accountLayout.setVisibility(View.GONE);
            buttonSubmitApplication.setEnabled(false);
        } else {
            buttonAddChangeAccount.setText(R.string.change_alipay_account);
            accountLayout.setVisibility(View.VISIBLE);
            applyingAccountEmail.setText(account.getPayeeAccount());
            applyingAccountName.setText(account.getPayee());
            appliedAccountEmail.setText(account.getPayeeAccount());
            appliedAccountName.setText(account.getPayee());
            buttonSubmitApplication.setEnabled(true);
        }
    }

    @Override
    public void setPayerWithdrawAmount(int amount) {
        withdrawAmount = amount;
        // For example, 12345 becomes 123.45 and displays as ￥123.45.
        applyingWithdrawAmountView.setText(String.format("￥%2.2f", (float)withdrawAmount / 100.0f));
        // Copies the formatted text so the completed sub-view shows the same amount.
        appliedWithdrawAmountView.setText(applyingWithdrawAmountView.getText());
    }

    @Override
    public void showCompleteView() {
        completedWithdrawView.setVisibility(View.VISIBLE);
        inputWithdrawView.setVisibility(View.GONE);
    }

    @Override
    public void navigateToAddPaymentAccount() {
        Intent intent = new Intent(this, AddAlipayAccountActivity.class);
        startActivity(intent);
    }

    /**
     * Changing an account opens the same screen used for adding one.
     */
    @Override
    public void navigateToChangePaymentAccount() {
        navigateToAddPaymentAccount();
    }
}
