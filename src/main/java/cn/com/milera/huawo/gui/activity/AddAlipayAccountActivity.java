/*
 * Builds a two-row settings screen for entering an Alipay account's name and account, where
 * tapping a row opens SingleInputActivity prefilled with the row's current text and the returned
 * text is written back into that row. The toolbar's next button is relabelled as save and hands
 * both displayed texts to the presenter. setPreferenceLists assigns the two text views that the
 * click handlers and onActivityResult later read. The presenter is created lazily in
 * resumePresenter from the application context, cast to DataManager.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.AddPaymentAccountPresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.AddPaymentAccountPresenterImpl;
import cn.com.milera.huawo.viewmodel.AddAlipayView;

public class AddAlipayAccountActivity extends PreferenceActivityBase implements AddAlipayView {

    TextView alipayAccountName;
    TextView alipayAccountEmail;

    /**
     * Request codes tell onActivityResult which row a returned input belongs to.
     */
    private static final int REQUEST_ID_NAME_INPUT = 100;
    private static final int REQUEST_ID_EMAIL_INPUT = 200;

    AddPaymentAccountPresenter presenter;

    @Override
    protected void setPreferenceLists() {
        setTitle(R.string.add_alipay_account);
        addEmptySpace();
        addLongDivider();
        // addPreference returns the inflated row, which is searched for its content text view so
        // the value can be shown and later read back.
        View v = addPreference(R.layout.list_item_preference, R.string.alipy_account_name, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's current text is passed along, so the input screen opens with the value
                // already entered.
                AddAlipayAccountActivity.this.showInputText(REQUEST_ID_NAME_INPUT, AddAlipayAccountActivity.this.getString(R.string.alipy_account_name), AddAlipayAccountActivity.this.alipayAccountName.getText().toString());
            }
        });
        alipayAccountName = (TextView) v.findViewById(R.id.textView_content);
        addShortDivider();
        v = addPreference(R.layout.list_item_preference, R.string.alipay_account, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddAlipayAccountActivity.this.showInputText(REQUEST_ID_EMAIL_INPUT, AddAlipayAccountActivity.this.getString(R.string.alipy_account), AddAlipayAccountActivity.this.alipayAccountEmail.getText().toString());
            }
        });
        alipayAccountEmail = (TextView) v.findViewById(R.id.textView_content);
        addLongDivider();
        ((TextView)getToolbar().findViewById(R.id.title_next)).setText(R.string.save);
        ((TextView)getToolbar().findViewById(R.id.title_previous)).setText("");
        // Save sends whatever the two rows display at that moment, which is an empty string for a
        // row never edited.
        getToolbar().findViewById(R.id.title_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAlipayAccountActivity.this.presenter.addPaymentAccount(alipayAccountName.getText().toString(), alipayAccountEmail.getText().toString());
            }
        });
    }

    /**
     * The first argument is used as the request code, so it must be one of the two REQUEST_ID
     * constants for the result to be applied to a row.
     */
    private void showInputText(int resId, String title, String string) {
        Intent intent;
        intent = SingleInputActivity.getIntent(this, title, string);
        startActivityForResult(intent, resId);
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        // The null check keeps a single presenter across repeated resumes.
        if (presenter == null) {
            presenter = new AddPaymentAccountPresenterImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or results without data leave the row unchanged; on success the text
        // is read from the "input_field" extra of the returned intent.
        if (requestCode == REQUEST_ID_EMAIL_INPUT) {
            if (resultCode == RESULT_OK && data != null) {
                String string = data.getStringExtra("input_field");
                alipayAccountEmail.setText(string);
            }
        } else if (requestCode == REQUEST_ID_NAME_INPUT) {
            if (resultCode == RESULT_OK && data != null) {
                String string = data.getStringExtra("input_field");
                alipayAccountName.setText(string);
            }
        }
    }
}
