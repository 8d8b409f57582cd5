/*
 * Callbacks the confirm presenter uses to make its screen close or submit.
 */
package com.milera.huawo.module.rewardofferedacceptconfirm;

import com.milera.app.BaseView;

public interface RewardOfferedAcceptConfirmView extends BaseView {
    boolean dispatchBack();

    boolean dispatchSubmit();

}
