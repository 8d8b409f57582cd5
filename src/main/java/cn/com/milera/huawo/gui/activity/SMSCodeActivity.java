/*
 * Base screen for verifying a phone number with an SMS code. Two text watchers gate the buttons:
 * sending needs a number longer than four characters, and confirming needs a code longer than one.
 * The send button asks the presenter to send a code, and the presenter answers through
 * startVerificationCountDown, which locks that button while a timer runs. The confirm button asks
 * the presenter to verify and records the number. Subclasses react to a verified code and can read
 * the number through getCurrentPhoneNumber.
 */
package cn.com.milera.huawo.gui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.SMSCodePresenter;
import cn.com.milera.huawo.presenter.impl.SMSCodePresenterImpl;
import cn.com.milera.huawo.viewmodel.SMSVerificationView;

import com.milera.app.ToastUtil;

public abstract class SMSCodeActivity extends ActivityBase implements SMSVerificationView {

    SMSCodePresenter presenter;
    /**
     * At most one timer is live at a time. closeCountDownTimer cancels it and clears the field.
     */
    CountDownTimer countDownTimer;
    private Button countDownButton;
    private Button confirmButton;
    private AutoCompleteTextView inputCellNumber;
    private AutoCompleteTextView inputSMSCode;
    private TextView pageInfo;
    /**
     * Captured only when confirm is clicked, not while typing, so it is null until the first
     * confirm.
     */
    private String currentPhoneNumber;

    public int getMyContentViewResourceId() {
        return R.layout.activity_sms_code;
    }

    protected String getCurrentPhoneNumber() {
        return currentPhoneNumber;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        countDownButton = (Button) findViewById(R.id.button_send_code);
        confirmButton = (Button) findViewById(R.id.button_confirm);
        inputCellNumber = ((AutoCompleteTextView) findViewById(R.id.input_cell_number));
        inputSMSCode = ((AutoCompleteTextView) findViewById(R.id.input_verification));
        pageInfo = (TextView) findViewById(R.id.text_page_info);
        // Created before the click listeners are set, since those listeners call the presenter
        // directly.
        resumePresenter();

        inputCellNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Needs more than four characters: "1234" keeps the button disabled and "12345"
                // enables it.
                if (inputCellNumber.getText().length() > 4) {
                    countDownButton.setEnabled(true);
                }else{
                    countDownButton.setEnabled(false);
                }
            }
        });

        // Both buttons start disabled because the watchers only run when text changes, not for the
        // initial empty fields.
        countDownButton.setEnabled(false);
        confirmButton.setEnabled(false);
        inputSMSCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A code needs at least two characters before it can be confirmed.
                if (inputSMSCode.getText().length() > 1) {
                    confirmButton.setEnabled(true);
                }else {
                    confirmButton.setEnabled(false);

                }
            }
        });


        countDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendVerification(inputCellNumber.getText().toString());
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMessage("验证中...");
                presenter.verifyCode(inputCellNumber.getText().toString(), inputSMSCode.getText().toString());

                // Taken from the same field text sent to verifyCode, so subclasses see the number
                // that was verified.
                currentPhoneNumber = inputCellNumber.getText().toString();
            }
        });

    }


    /**
     * Null hides the info line. Any non-null string, even an empty one, shows it.
     */
    protected void setPageInfo(String info){
        if(info == null){
            pageInfo.setVisibility(View.GONE);
        }else {
            pageInfo.setVisibility(View.VISIBLE);
            pageInfo.setText(info);
        }
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        if (presenter == null) {
            presenter = new SMSCodePresenterImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    public void startVerificationCountDown(int seconds) {
        // Any earlier timer is cancelled first, so two timers never write to the button at once.
        closeCountDownTimer();
        if (seconds > 0) {
            countDownButton.setEnabled(false);
            // Runs for seconds times 1000 ms and ticks every second, so 60 gives 60000 ms. Each
            // tick shows the remaining whole seconds, truncated by the integer division.
            countDownTimer = new CountDownTimer(seconds * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    countDownButton.setText(String.format("等待%d秒", millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    countDownButton.setText(getString(R.string.send_verify_code));
                    // When the wait ends the button uses the same more-than-four-characters rule
                    // as the number watcher.
                    countDownButton.setEnabled(inputCellNumber.getText().length() > 4);
                }
            };
            countDownTimer.start();

        } else {
            // Zero or a negative count means no wait, and the button is enabled whatever the
            // number's length.
            countDownButton.setEnabled(true);
            countDownButton.setText(getString(R.string.send_verify_code));

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled on destroy so no later tick or finish touches this activity's
        // button.
        closeCountDownTimer();
    }

    private void closeCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
