/*
 * Shows the confirmation screen after a booking succeeds. It reads the target user, avatar,
 * username and an amount in cents from the launching intent, then shows the amount as a yuan price
 * next to the avatar and name. The toolbar back button, the submit button and the system back key
 * all go to the presenter's onBackClick. That method calls dispatchBack, which closes the screen.
 * The presenter is created only after every view is bound.
 */
package com.milera.huawo.module.startyuehua.success;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

import java.text.DecimalFormat;

public class StartYuehuaSuccessActivity extends BaseActivity implements StartYuehuaSuccessView {

    /**
     * Intent extra keys shared by startIntent (writer) and onCreate (reader); both sides must use
     * the same constants.
     */
    private static final String EXTRA_TARGET_USER_ID = "extra.USER_ID";
    private static final String EXTRA_TARGET_AVATAR = "extra.AVATAR_URL";
    private static final String EXTRA_TARGET_USERNAME = "extra.USERNAME";
    private static final String EXTRA_MONEY = "extra.MONEY";

    /**
     * cents 以分为单位
     */
    public static Intent startIntent(Context context, int targetUserId, String targetAvatar, String targetUsername, int cents) {
        Intent intent = new Intent(context, StartYuehuaSuccessActivity.class);
        intent.putExtra(EXTRA_TARGET_USER_ID, targetUserId);
        intent.putExtra(EXTRA_TARGET_AVATAR, targetAvatar);
        intent.putExtra(EXTRA_TARGET_USERNAME, targetUsername);
        intent.putExtra(EXTRA_MONEY, cents);
        return intent;
    }

    private int mTargetUserId;
    private String mTargetAvatar;
    private String mTargetUsername;
    /**
     * Amount in cents (fen), as passed to startIntent; 0 when the extra is absent.
     */
    private int mMoney;

    private ToolbarAdapter mToolbarAdapter;
    private StartYuehuaSuccessPresenter mDefaultPresenter;

    /**
     * At most two fraction digits and at least one integer digit, e.g. 1999 cents gives 19.99 and
     * shows "￥19.99", 1000 gives "￥10", 5 gives "￥0.05".
     */
    private final DecimalFormat mMoneyFormat = new DecimalFormat("￥#######0.##");
    private TextView mPayMoneyText;

    private View mItemAvatar;
    private TextView mUsername;
    private View mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTargetUserId = getIntent().getIntExtra(EXTRA_TARGET_USER_ID, 0);
        mTargetAvatar = getIntent().getStringExtra(EXTRA_TARGET_AVATAR);
        mTargetUsername = getIntent().getStringExtra(EXTRA_TARGET_USERNAME);
        mMoney = getIntent().getIntExtra(EXTRA_MONEY, 0);
        setContentView(R.layout.zcool_hw_module_startyuehua_success_startyuehuasuccess_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("预约成功");
        // The toolbar back arrow takes the same presenter path as the system back key instead of
        // finishing directly.
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDefaultPresenter is assigned only at the end of onCreate, so each listener
                // checks for null before using it.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mPayMoneyText = ViewUtil.findViewByID(this, R.id.pay_money_text);
        // Converts cents to yuan by float division before formatting, e.g. 2500 becomes 25.0 and
        // shows "￥25".
        mPayMoneyText.setText(mMoneyFormat.format(mMoney / 100f));

        mItemAvatar = ViewUtil.findViewByID(this, R.id.item_avatar);
        SimpleDraweeViewHelper.setImageURI(mItemAvatar, ImageUrlUtil.getMiddleAvatarImage(mTargetAvatar));
        mUsername = ViewUtil.findViewByID(this, R.id.username);
        mUsername.setText(mTargetUsername);

        mSubmit = ViewUtil.findViewByID(this, R.id.submit);
        // The submit button does not submit anything; it simply leaves the screen, exactly like
        // back.
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        // The presenter is kept through addAutoCloseRef, and postPrepare is called only after all
        // views and listeners exist.
        mDefaultPresenter = addAutoCloseRef(new StartYuehuaSuccessPresenter(this));
        mDefaultPresenter.postPrepare();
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

}
