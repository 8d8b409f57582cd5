/*
 * Contract the presenter uses to read the reward offer's id and its detail from the fragment.
 */
package com.milera.huawo.module.rewardoffereddetail.goingother;

import com.milera.app.BaseView;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;

public interface RewardOfferedDetailGoingOtherView extends BaseView {
	int getRewardOfferedId();
	OrdersRewardOffered getDetail();
}
