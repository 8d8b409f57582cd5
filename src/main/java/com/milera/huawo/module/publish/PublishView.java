/*
 * Contract the presenter uses to read the photo, time and reward amount from the screen and to
 * drive its loading state, payment panel, success page and payment launches.
 */
package com.milera.huawo.module.publish;

import com.milera.app.BaseView;
import com.milera.huawo.ext.api.entity.PayWayInfo;

public interface PublishView extends BaseView {

    /**
     * Called by the presenter on back when the payment panel is not shown; the presenter does not
     * read the returned flag.
     */
    boolean dispatchBack();

    /**
     * A null result makes the presenter toast a photo error instead of submitting.
     */
    String getPhotoUrl();

    /**
     * 约定的时间
     */
    int getTime();

    /**
     * 显示赏金的选择界面
     */
    void showMoneySelector();

    /**
     * 设置赏金的值
     */
    void setMoney(int money);

    /**
     * 获得赏金的值
     */
    int getMoney();

    /**
     * 显示确认中界面
     */
    void showConfirmLoading();

    /**
     * 隐藏确认中界面
     */
    void hideConfirmLoading();

    /**
     * 显示付款页面
     */
    void showPayInfo(int money, PayWayInfo payWayInfo);

    /**
     * 隐藏付款页面
     */
    void hidePayInfo();

    /**
     * 付款页面是否显示
     */
    boolean isPayInfoShown();

    /**
     * 获得付款页面的付款方式
     */
    PayWayInfo getPayWayInfo();

    /**
     * 开始微信支付
     */
    void startWeixinPay(String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign);

    /**
     * 开始支付宝支付
     */
    void startAliPay(String sign);

    /**
     * 显示支付成功页面
     */
    void showPaySuccessPage();

}
