/*
 * Contract between presenter and activity: reward id, delivering a loaded reward, real back
 * navigation, and stored reward.
 */
package com.milera.huawo.module.rewardoffereddetail;

import com.milera.app.BaseView;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;

public interface RewardOfferedDetailView extends BaseView {
    int getRewardOfferedId();

    boolean dispatchBack();

    void showDetail(OrdersRewardOffered info, int myUserId);
    OrdersRewardOffered getDetail();
}
