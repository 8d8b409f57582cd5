/*
 * Presenter for the tracking screen that only hands the view to BasePresenter, and the fragment
 * calls postPrepare on it after creating it.
 */
package com.milera.huawo.module.rewardoffereddetail.goingother;

import com.milera.app.BasePresenter;

public class RewardOfferedDetailGoingOtherPresenter extends BasePresenter<RewardOfferedDetailGoingOtherView>{
	public RewardOfferedDetailGoingOtherPresenter(RewardOfferedDetailGoingOtherView view) {
		super(view);
	}
}
