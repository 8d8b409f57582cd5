/*
 * Contract the presenter uses to read the order inputs from the screen, toggle its loading and
 * pay-info panels, and start balance-success, Alipay or WeChat payment.
 */
package com.milera.huawo.module.startyuehua;

import com.milera.app.BaseView;
import com.milera.huawo.ext.api.entity.PayWayInfo;

public interface StartYuehuaView extends BaseView {

    /**
     * @return 返回 true 表示已被当前 view 消费。
     */
    boolean dispatchBack();

    /**
     * 获取用户设置的预期付款金额 (单位是分)
     */
    int getMoney();

    /**
     * 获取目标照片地址
     */
    String getPhotoUrl();

    /**
     * 获取目标用户 id
     */
    int getTargetUserId();

    /**
     * 提交订单
     */
    void showConfirmLoading();

    void hideConfirmLoading();

    /**
     * 获取选择的支付方式
     */
    PayWayInfo getPayWayInfo();

    /**
     * 显示支付信息
     */
    void showPayInfo(int payMoney, PayWayInfo payWayInfo);

    /**
     * 隐藏支付信息
     */
    void hidePayInfo();

    /**
     * 返回是否正在显示支付信息
     */
    boolean isPayInfoShown();

    /**
     * 只有余额支付生效时, 才显示支付成功的信息
     */
    void showPaySuccessPage();

    /**
     * Receives the server's Alipay sign, already converted to a string by the presenter.
     */
    void startAliPay(String orderInfo);

    /**
     * Receives the six WeChat fields read from the server's sign map, each stringified.
     */
    void startWeixinPay(String partnerId, String prepayId, String _package, String nonceStr, String timeStamp, String sign);

}
