/*
 * Reuses the accept page's layout and feed embedding, changing only three things: the presenter
 * for offers the user sent, its own empty text, and OPTIONS_INDEX_SEND_REWARDOFFERED in the
 * arguments.
 */
package com.milera.huawo.module.orders.sub.rewardofferedmine;

import android.os.Bundle;

import com.milera.huawo.module.orders.sub.rewardofferedaccept.SubOrdersRewardOfferedAcceptFragment;

/**
 * The reward offers the signed-in user published, in one feed under the orders toolbar.
 */
public class SubOrdersRewardOfferedMineFragment extends SubOrdersRewardOfferedAcceptFragment {

    public static SubOrdersRewardOfferedMineFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt(EXTRAS_OPTIONS_INDEX, OPTIONS_INDEX_SEND_REWARDOFFERED);
        SubOrdersRewardOfferedMineFragment fragment = new SubOrdersRewardOfferedMineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This public no-argument constructor is the one the system calls when it recreates the
     * fragment.
     */
    public SubOrdersRewardOfferedMineFragment() {
        super(FeedPresenterSubOrdersRewardOfferedMine.class, "没有发出的悬赏");
    }

}
