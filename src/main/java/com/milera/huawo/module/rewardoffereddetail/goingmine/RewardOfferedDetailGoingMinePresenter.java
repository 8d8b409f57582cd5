/*
 * Presenter for the in-progress detail screen that only passes its view to the base presenter.
 */
package com.milera.huawo.module.rewardoffereddetail.goingmine;

import com.milera.app.BasePresenter;

public class RewardOfferedDetailGoingMinePresenter extends BasePresenter<RewardOfferedDetailGoingMineView> {

    public RewardOfferedDetailGoingMinePresenter(RewardOfferedDetailGoingMineView view) {
        super(view);
    }

}
