/*
 * Screen operations the spare presenter drives: back handling, amount entry, the payment panel and
 * its loading state, starting Alipay or WeChat Pay, and the success page.
 */
package com.milera.huawo.module.spare;

import com.milera.app.BaseView;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.PayWayInfo;

public interface SpareView extends BaseView {

    boolean dispatchBack();

    void showMoneyInput();

    void dismissOtherMoneyInput();

    Drawing getDrawingItem();

    void showPayInfo(int payMoney, PayWayInfo payWayInfo);

    boolean isPayInfoShown();

    void hidePayInfo();

    void showConfirmLoading();

    void hideConfirmLoading();

    PayWayInfo getPayWayInfo();

    void startAliPay(String sign);

    void startWeixinPay(String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign);

    void showPaySuccessPage();
}
