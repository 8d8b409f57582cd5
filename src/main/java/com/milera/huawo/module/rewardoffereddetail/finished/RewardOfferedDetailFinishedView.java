/*
 * Contract through which the finished detail presenter reaches the offer id and loaded detail.
 */
package com.milera.huawo.module.rewardoffereddetail.finished;

import com.milera.app.BaseView;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;

public interface RewardOfferedDetailFinishedView extends BaseView {

    int getRewardOfferedId();

    OrdersRewardOffered getDetail();

}
