/*
 * Declares the order-notification list, fetched by page number or by cursor string, both through
 * OrderNotificationListCallback.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.OrderNotificationListCallback;

public interface OrderNotificationListInteractor extends InteractorBase {
    void getNotificationList(int page, OrderNotificationListCallback callback);

    void getNotificationList(String cursor, OrderNotificationListCallback callback);
}
