/*
 * Contract the tracking presenter sees: the reward id from the fragment arguments and the loaded
 * reward detail.
 */
package com.milera.huawo.module.rewardoffereddetail.waitingtopayother;

import com.milera.app.BaseView;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;

public interface RewardOfferedDetailWaitingToPayOtherView extends BaseView {

    // 获取当前揭榜赏feed的 id
    int getRewardOfferedId();

    // 获取数据
    OrdersRewardOffered getDetail();

}
