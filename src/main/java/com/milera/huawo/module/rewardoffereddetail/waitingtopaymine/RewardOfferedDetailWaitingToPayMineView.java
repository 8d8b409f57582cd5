/*
 * Contract the presenter reads: the offer detail, which may be null, and the offer id from the
 * fragment's arguments.
 */
package com.milera.huawo.module.rewardoffereddetail.waitingtopaymine;

import com.milera.app.BaseView;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;

/**
 *
 * Own reward offer waiting for payment.
 *
 */
@Deprecated
public interface RewardOfferedDetailWaitingToPayMineView extends BaseView {

    OrdersRewardOffered getDetail();

    int getRewardOfferedId();

}
