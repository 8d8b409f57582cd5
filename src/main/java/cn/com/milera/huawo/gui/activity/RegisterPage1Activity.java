/*
 * First registration page. It reuses the SMS code verification screen with the register title.
 * Once the code is verified it opens RegisterInputPasswordActivity, and an OK result from that
 * screen is forwarded to this page's caller before the page closes.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.com.milera.huawo.R;

public class RegisterPage1Activity extends SMSCodeActivity {

    private static final int REUQEST_CODE_NEXT_STEP = 0;

    @Override
    public void initializeView(Bundle savedInstance) {
        super.initializeView(savedInstance);
        setTitle(R.string.title_activity_register);

    }

    @Override
    public void codeVerified() {
        Intent nextPageIntent = new Intent(this, RegisterInputPasswordActivity.class);
        startActivityForResult(nextPageIntent, REUQEST_CODE_NEXT_STEP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK closes this page. Backing out of the next step returns here with the
        // phone and code fields as they were.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finishThisView();
        }
    }
}
