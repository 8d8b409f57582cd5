/*
 * Reuses the SMS code screen for changing the phone number: it supplies a
 * ChangePhoneNumberPresenterImpl as the inherited presenter, shows the current number when the
 * presenter sets it, and once the code is verified asks the presenter to switch to the number
 * obtained from getCurrentPhoneNumber.
 */
package cn.com.milera.huawo.gui.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.impl.ChangePhoneNumberPresenterImpl;
import cn.com.milera.huawo.viewmodel.ChangePhoneNumberView;

public class ChangePhoneNumberActivity extends SMSCodeActivity implements ChangePhoneNumberView {

    TextView currentPhoneNumber;

    ChangePhoneNumberPresenterImpl changePhoneNumberPresenter;

    @Override
    protected void resumePresenter() {
        // The inherited presenter field gets the same object so the base screen uses it, while the
        // typed field keeps access to changeToPhoneNumber.
        if (presenter == null) {
            changePhoneNumberPresenter = new ChangePhoneNumberPresenterImpl((DataManager) getApplicationContext(), this);
            presenter = changePhoneNumberPresenter;
        }
    }

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_change_phone_number;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        super.initializeView(savedInstance);
        currentPhoneNumber = (TextView)findViewById(R.id.current_phone_number);
        setTitle(getString(R.string.chang_phone));
    }

    @Override
    public void codeVerified() {
        // Does nothing if verification is reported before resumePresenter has created the
        // presenter.
        if (changePhoneNumberPresenter != null) {
            changePhoneNumberPresenter.changeToPhoneNumber(getCurrentPhoneNumber());
        }
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        // Skips the update if it arrives before initializeView has found the text view.
        if (currentPhoneNumber != null) {
            currentPhoneNumber.setText(phoneNumber);
        }
    }
}
