/*
 * Screen contract the presenter drives: time and money selectors and setters, the photo path,
 * loading state, the pay info panel with its pay-way info, a success page, and the two third-party
 * payment launches.
 */
package com.milera.huawo.module.publishrewardoffered;

import com.milera.app.BaseView;
import com.milera.huawo.ext.api.entity.PayWayInfo;

public interface PublishRewardOfferedView extends BaseView {

    boolean dispatchBack();
    boolean isPayInfoShown();
    void hidePayInfo();

    void showTimeSelector();
    void showMoneySelector();

    void showMoneyInput();
    int getMoney();
    void setMoney(int money);

    int getTime();
    void setTime(int time);

    String getPhotoUrl();

    void openReadme();

    void showConfirmLoading();
    void hideConfirmLoading();

    void showPayInfo(int money, PayWayInfo orderInfo);
    PayWayInfo getPayWayInfo();
    void showPaySuccessPage();

    void startAliPay(String sign);
    void startWeixinPay(String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign);
}
