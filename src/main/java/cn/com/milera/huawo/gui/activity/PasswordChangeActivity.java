/*
 * Collects the old password and the new password typed twice. On confirm, it either passes the old
 * and new passwords to the presenter or shows a mismatch toast when the two new entries differ.
 * The click handler calls the presenter directly, so resumePresenter must have created it before
 * the button is tapped.
 */
package cn.com.milera.huawo.gui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.ChangePasswordPresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.ChangePasswordPresenterImpl;
import cn.com.milera.huawo.viewmodel.ChangePasswordView;

public class PasswordChangeActivity extends ActivityBase implements ChangePasswordView {

    AutoCompleteTextView oldPasswordInput;
    AutoCompleteTextView newPasswordInput;
    AutoCompleteTextView rePasswordInput;
    View confirmButton;

    ChangePasswordPresenter presenter;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_password_change;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        setTitle(getString(R.string.change_password));

        oldPasswordInput = (AutoCompleteTextView) findViewById(R.id.old_password);
        newPasswordInput = (AutoCompleteTextView) findViewById(R.id.input_password);
        rePasswordInput = (AutoCompleteTextView) findViewById(R.id.confirm_password);
        confirmButton = findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the two new entries exactly, character by character. Two empty fields
                // count as matching and still go to the presenter, since no other check is made
                // here.
                if (newPasswordInput.getText().toString().equals(rePasswordInput.getText().toString()))
                    presenter.changePassword(oldPasswordInput.getText().toString(), newPasswordInput.getText().toString());
                else {
                    showToastMessage(getString(R.string.password_inconsistent));
                }
            }
        });
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        // Creates the presenter only once, so repeated resumes keep the same instance.
        if (presenter == null)
            presenter = new ChangePasswordPresenterImpl((DataManager) getApplicationContext(), this);
    }
}
