/*
 * Contract the edit presenter calls on its screen: it supplies the allocation editor, takes parsed
 * amounts in hundredths, and shows the confirm, loading and close steps.
 */
package com.milera.huawo.module.rewardoffereddetail.waitingtopaymineedit;

import com.milera.app.BaseView;

public interface RewardOfferedDetailWaitingToPayMineEditView extends BaseView {

    // 获取当前揭榜赏feed的 id
    int getRewardOfferedId();

    RewardOfferedDetailWaitingToPayMineEditPresenter.OrdersRewardOfferedEditor getDetailEditor();

    void setSelectedPayMoney(int payedMoney);

    void showLoadingMessageDialog(String message);

    void hideLoadingMessageDialog();

    void showSubmitConfirmDialog();

    void finishSelf();

}
