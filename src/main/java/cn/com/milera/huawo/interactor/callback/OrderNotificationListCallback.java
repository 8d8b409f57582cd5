/*
 * Success callback that receives an order-notification list response; errors come through the
 * inherited onError.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.OrderNotificationListResponse;

public interface OrderNotificationListCallback extends Callback {

    void onSuccess(OrderNotificationListResponse resp);

}
