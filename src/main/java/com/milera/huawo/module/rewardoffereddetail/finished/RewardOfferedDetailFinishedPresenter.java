/*
 * Presenter for the finished detail screen that only passes its view to the base presenter.
 */
package com.milera.huawo.module.rewardoffereddetail.finished;

import com.milera.app.BasePresenter;

public class RewardOfferedDetailFinishedPresenter extends BasePresenter<RewardOfferedDetailFinishedView> {

    public RewardOfferedDetailFinishedPresenter(RewardOfferedDetailFinishedView view) {
        super(view);
    }

}
