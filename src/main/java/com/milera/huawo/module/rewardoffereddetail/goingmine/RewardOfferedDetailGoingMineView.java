/*
 * Contract through which the in-progress presenter reads the offer id and loaded detail.
 */
package com.milera.huawo.module.rewardoffereddetail.goingmine;

import com.milera.app.BaseView;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;

public interface RewardOfferedDetailGoingMineView extends BaseView {

    int getRewardOfferedId();

    OrdersRewardOffered getDetail();

}
