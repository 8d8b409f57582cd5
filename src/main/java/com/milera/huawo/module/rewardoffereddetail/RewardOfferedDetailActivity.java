/*
 * Hosts the reward detail flow: it reads the reward id from the launch intent, shows a loading
 * fragment, and starts a presenter that fetches the reward and calls back showDetail. showDetail
 * stores the reward and swaps in one fragment chosen by status and ownership, and those fragments
 * read the reward back through getDetail. Back presses go first to the presenter, which answers
 * through dispatchBack to perform the real back navigation.
 */
package com.milera.huawo.module.rewardoffereddetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.CommonLog;
import com.milera.app.BaseActivity;
import com.milera.app.ToastUtil;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.module.rewardoffereddetail.finished.RewardOfferedDetailFinishedFragment;
import com.milera.huawo.module.rewardoffereddetail.goingmine.RewardOfferedDetailGoingMineFragment;
import com.milera.huawo.module.rewardoffereddetail.goingother.RewardOfferedDetailGoingOtherFragment;
import com.milera.huawo.module.rewardoffereddetail.waitingtopaymineedit.RewardOfferedDetailWaitingToPayMineEditFragment;
import com.milera.huawo.module.rewardoffereddetail.waitingtopayother.RewardOfferedDetailWaitingToPayOtherFragment;

public class RewardOfferedDetailActivity extends BaseActivity implements RewardOfferedDetailView {

    private static final String TAG = "RewardOfferedDetailActivity";

    /**
     * Builds the only intent shape onCreate reads; the id is stored as an int extra.
     */
    public static Intent startIntent(Context context, int rewardOfferedId) {
        Intent starter = new Intent(context, RewardOfferedDetailActivity.class);
        starter.putExtra(INTENT_EXTRA_REWARD_OFFERED_ID, rewardOfferedId);
        return starter;
    }

    private static final String INTENT_EXTRA_REWARD_OFFERED_ID = "extras.REWARD_OFFERED_ID";

    private RewardOfferedDetailPresenter mDefaultPresenter;

    private int mRewardOfferedId;
    private OrdersRewardOffered mDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields id 0, which is still passed on to the loading fragment and to the
        // presenter.
        mRewardOfferedId = getIntent().getIntExtra(INTENT_EXTRA_REWARD_OFFERED_ID, 0);

        setContentView(R.layout.zcool_hw_module_rewardoffereddetail_activity);

        // The loading fragment fills the container before the presenter starts, so something is
        // shown while the request runs.
        showLoadingFragment();

        mDefaultPresenter = addAutoCloseRef(new RewardOfferedDetailPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    private void showLoadingFragment() {
        showFragment(RewardOfferedDetailLoadingFragment.newInstance(getRewardOfferedId()));
    }

    /**
     * Replaces whatever fills zcool_hw_content synchronously; allowing state loss lets the swap go
     * through even after the activity has saved its state.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.zcool_hw_content, fragment)
                .commitNowAllowingStateLoss();
    }

    @Override
    public int getRewardOfferedId() {
        return mRewardOfferedId;
    }

    @Override
    public void onBackPressed() {
        // The platform back behavior is withheld here, because the presenter decides and then
        // calls dispatchBack; with no presenter the press is ignored.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    public boolean dispatchBack() {
        // Runs the platform back behavior that onBackPressed above skips.
        super.onBackPressed();
        return true;
    }

    @Override
    public void showDetail(OrdersRewardOffered info, int myUserId) {
        // A null reward leaves the current fragment in place and only logs and toasts, and mDetail
        // keeps its earlier value.
        if (info == null) {
            CommonLog.e(TAG + " showDetail OrdersRewardOffered is null");
            new RuntimeException("showDetail OrdersRewardOffered is null").printStackTrace();
            ToastUtil.showMessage("悬赏已删除");
            return;
        }

        mDetail = info;
        // Ownership is a plain id match against the signed-in user id supplied by the presenter.
        boolean isMine = mDetail.UserId == myUserId;
        // Order of choice: ended and waiting to pay splits into mine or other; ended otherwise
        // shows the finished fragment; in progress splits into mine or other; anything else only
        // toasts and keeps the current fragment. For example, an ended, unpaid reward whose UserId
        // equals myUserId gets the edit fragment.
        if (mDetail.isEnd()) {
            if (mDetail.isWaitingToPayed()) {
                // 待支付
                if (isMine) {
                    showFragment(RewardOfferedDetailWaitingToPayMineEditFragment.newInstance(getRewardOfferedId()));
                } else {
                    showFragment(RewardOfferedDetailWaitingToPayOtherFragment.newInstance(getRewardOfferedId()));
                }
            } else {
                // 已完成
                showFragment(RewardOfferedDetailFinishedFragment.newInstance(getRewardOfferedId()));
            }
        } else if (mDetail.isIng()) {
            // 进行中
            if (isMine) {
                showFragment(RewardOfferedDetailGoingMineFragment.newInstance(getRewardOfferedId()));
            } else {
                showFragment(RewardOfferedDetailGoingOtherFragment.newInstance(getRewardOfferedId()));
            }
        } else {
            // 已下架
            ToastUtil.showMessage("悬赏已下架");
        }
    }

    @Override
    public OrdersRewardOffered getDetail() {
        return mDetail;
    }
}
