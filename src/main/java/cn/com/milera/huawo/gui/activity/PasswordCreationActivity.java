/*
 * Collects a new password twice and passes it to the presenter only when both entries match;
 * otherwise it shows a mismatch toast. Subclasses must supply the presenter, because this class
 * reads the field but never assigns it.
 */
package cn.com.milera.huawo.gui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.presenter.PasswordCreationPresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.viewmodel.PasswordCreationView;

public abstract class PasswordCreationActivity extends ActivityBase implements PasswordCreationView {

    protected AutoCompleteTextView passwordInput, passwordReInput;
    protected Button confirmButton;

    protected PasswordCreationPresenter presenter;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_password_creation_view;
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    public void initializeView(Bundle savedInstance) {

        passwordInput = (AutoCompleteTextView) findViewById(R.id.input_password);
        passwordReInput = (AutoCompleteTextView) findViewById(R.id.confirm_password);
        confirmButton = (Button) findViewById(R.id.button_confirm);
        // Called before the click listener is attached; the listener calls
        // presenter.createPassword, so presenter must be non-null by the time the button is
        // pressed.
        resumePresenter();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compares the raw text of both fields exactly, with no trimming or length check,
                // so any two identical entries are passed on.
                if (passwordInput.getText().toString().equals(passwordReInput.getText().toString())) {
                    presenter.createPassword(passwordInput.getText().toString());
                } else {
                    showToastMessage("两次密码不一致");
                }
            }
        });

        setTitle(R.string.title_activity_input_password);
    }
}
