/*
 * Declares a notification list with refresh and paging.
 */
package cn.com.milera.huawo.presenter;

import cn.com.milera.huawo.model.Notification;
import cn.com.milera.huawo.model.OrderNotification;
import cn.com.milera.huawo.model.User;

public interface NotificationPresenter extends PresenterBase {
    void refreshNotifications();

    void loadMoreNotifications();

    void clickAvatar(User user);

    void clickOnNotification(Notification notification);

    /**
     * Accept and continue take the whole order notification, while reject and give up need only
     * the order id.
     */
    void acceptOrder(OrderNotification notification);

    void rejectOrder(int orderId);

    void giveUpOrder(int orderId);

    void continueOrder(OrderNotification notification);

    /**
     * Opens the order box.
     */
    void clickOnOrderBox();
}
