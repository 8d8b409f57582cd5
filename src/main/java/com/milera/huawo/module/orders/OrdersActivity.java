/*
 * Hosts the order screens: a single container shows one of four order-list fragments at a time,
 * chosen by index. onCreate builds an OrdersPresenter, and the presenter's onPrepared asks this
 * view to show the sent-yuehua list first. Back presses go to the presenter. Once its click guard
 * passes, the presenter calls dispatchBack to perform the real back navigation.
 */
package com.milera.huawo.module.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.milera.huawo.R;

import com.milera.app.BaseActivity;
import com.milera.huawo.module.orders.sub.AbsSubOrdersBaseFragment;
import com.milera.huawo.module.orders.sub.acceptyuehua.SubOrdersAcceptYuehuaFragment;
import com.milera.huawo.module.orders.sub.rewardofferedaccept.SubOrdersRewardOfferedAcceptFragment;
import com.milera.huawo.module.orders.sub.rewardofferedmine.SubOrdersRewardOfferedMineFragment;
import com.milera.huawo.module.orders.sub.sendyuehua.SubOrdersSendYuehuaFragment;

public class OrdersActivity extends BaseActivity implements OrdersView {

    public static Intent startIntent(Context context) {
        Intent starter = new Intent(context, OrdersActivity.class);
        return starter;
    }

    /**
     * Created in onCreate and registered with addAutoCloseRef. A back press that arrives before
     * this is set is dropped by the null check in onBackPressed.
     */
    private OrdersPresenter mDefaultPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_orders_activity);

        mDefaultPresenter = addAutoCloseRef(new OrdersPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public boolean dispatchBack() {
        // Calls super.onBackPressed rather than this.onBackPressed, because the override below
        // would hand the press back to the presenter and loop forever.
        super.onBackPressed();
        return true;
    }

    @Override
    public void showSubOrdersSendYuehua() {
        showSubOrders(AbsSubOrdersBaseFragment.OPTIONS_INDEX_SEND_YUEHUA);
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    /**
     * An index outside the four cases falls through the switch and changes nothing. The toolbar
     * popup passes its list position straight in, so position 2 opens
     * SubOrdersRewardOfferedMineFragment.
     */
    public void showSubOrders(int index) {
        switch (index) {
            case AbsSubOrdersBaseFragment.OPTIONS_INDEX_SEND_YUEHUA:
                showFragment(SubOrdersSendYuehuaFragment.newInstance());
                break;
            case AbsSubOrdersBaseFragment.OPTIONS_INDEX_ACCEPT_YUEHUA:
                showFragment(SubOrdersAcceptYuehuaFragment.newInstance());
                break;
            case AbsSubOrdersBaseFragment.OPTIONS_INDEX_SEND_REWARDOFFERED:
                showFragment(SubOrdersRewardOfferedMineFragment.newInstance());
                break;
            case AbsSubOrdersBaseFragment.OPTIONS_INDEX_ACCEPT_REWARDOFFERED:
                showFragment(SubOrdersRewardOfferedAcceptFragment.newInstance());
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // Skipped while paused. Otherwise replace leaves only the new fragment in
        // zcool_hw_content, and commitNowAllowingStateLoss applies it at once without throwing if
        // state was already saved.
        if (!isPaused()) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.zcool_hw_content, fragment)
                    .commitNowAllowingStateLoss();
        }
    }

}
