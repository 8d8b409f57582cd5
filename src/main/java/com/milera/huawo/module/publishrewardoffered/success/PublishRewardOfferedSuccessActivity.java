/*
 * Confirms a published reward offer, showing the duration and amount passed in its start intent.
 * The toolbar back button, the submit view and the system key all go through the presenter, which
 * calls dispatchBack to do the real navigation.
 */
package com.milera.huawo.module.publishrewardoffered.success;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

public class PublishRewardOfferedSuccessActivity extends BaseActivity implements PublishRewardOfferedSuccessView {

    private static final String EXTRA_TIME = "extra.TIME";
    private static final String EXTRA_MONEY = "extra.MONEY";

    /**
     * Both values travel as int extras and are displayed as given, with no unit conversion.
     */
    public static Intent startIntent(Context context, int time, int money) {
        Intent starter = new Intent(context, PublishRewardOfferedSuccessActivity.class);
        starter.putExtra(EXTRA_TIME, time);
        starter.putExtra(EXTRA_MONEY, money);
        return starter;
    }

    private int mTime;
    private int mMoney;
    private ToolbarAdapter mToolbarAdapter;
    private PublishRewardOfferedSuccessPresenter mDefaultPresenter;

    private TextView mTimeText;
    private TextView mMoneyText;
    private View mSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, so a launch without these extras shows zero hours and a zero
        // amount.
        mTime = getIntent().getIntExtra(EXTRA_TIME, 0);
        mMoney = getIntent().getIntExtra(EXTRA_MONEY, 0);
        setContentView(R.layout.zcool_hw_module_publishrewardoffered_success_publishrewardofferedsuccess_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("发布成功");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mTimeText = (TextView) ViewUtil.findViewByID(this, R.id.item_time_text);
        mMoneyText = (TextView) ViewUtil.findViewByID(this, R.id.item_money_text);
        // Time gets an hours suffix, e.g. 24 becomes "24小时"; money is the raw integer after the ￥
        // sign, so 50 shows as "￥50" with no division.
        mTimeText.setText(mTime + "小时");
        mMoneyText.setText("￥" + mMoney);
        mSubmit = ViewUtil.findViewByID(this, R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is assigned after these listeners, at the end of onCreate, which
                // is why every listener checks for null.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mDefaultPresenter = addAutoCloseRef(new PublishRewardOfferedSuccessPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public boolean dispatchBack() {
        // Goes straight to the superclass because onBackPressed here is redirected to the
        // presenter and would otherwise loop back.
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
