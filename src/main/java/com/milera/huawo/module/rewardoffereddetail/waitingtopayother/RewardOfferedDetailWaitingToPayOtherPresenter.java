/*
 * Presenter for the read-only tracking screen; it only passes its view to the base class and adds
 * nothing of its own.
 */
package com.milera.huawo.module.rewardoffereddetail.waitingtopayother;

import com.milera.app.BasePresenter;

public class RewardOfferedDetailWaitingToPayOtherPresenter extends BasePresenter<RewardOfferedDetailWaitingToPayOtherView> {

    public RewardOfferedDetailWaitingToPayOtherPresenter(RewardOfferedDetailWaitingToPayOtherView view) {
        super(view);
    }

}
