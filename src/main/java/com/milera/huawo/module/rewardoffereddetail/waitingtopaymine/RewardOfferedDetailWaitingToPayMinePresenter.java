/*
 * Presenter for this screen; it only passes the view to BasePresenter and adds no behaviour of its
 * own.
 */
package com.milera.huawo.module.rewardoffereddetail.waitingtopaymine;

import com.milera.app.BasePresenter;

@Deprecated
public class RewardOfferedDetailWaitingToPayMinePresenter extends BasePresenter<RewardOfferedDetailWaitingToPayMineView> {

    public RewardOfferedDetailWaitingToPayMinePresenter(RewardOfferedDetailWaitingToPayMineView view) {
        super(view);
    }

}
