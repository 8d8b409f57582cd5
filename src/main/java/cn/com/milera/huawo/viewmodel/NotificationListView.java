/*
 * Notification screen callbacks that cover two lists, plain Notification items and
 * OrderNotification items, each with its own set and add methods. Order counts and unread counts
 * arrive as separate ints, and the notification type arrives as an int.
 */
package cn.com.milera.huawo.viewmodel;

import cn.com.milera.huawo.model.Notification;
import cn.com.milera.huawo.model.OrderNotification;

import java.util.ArrayList;

public interface NotificationListView extends ViewModelBase {
    void setNotificationList(ArrayList<Notification> arrayList);

    void addNotificationList(ArrayList<Notification> arrayList);

    void setOrderCounts(int orderCounts);

    void setOrderUnreadCounts(int orderUnreadCounts);

    void setOrderNotificationList(ArrayList<OrderNotification> arrayList);

    void addOrderNotificationList(ArrayList<OrderNotification> arrayList);

    /**
     * Only the plain notification list has a clear method here; there is none for order
     * notifications.
     */
    void clearNotificationList();

    /**
     * The navigation methods below take no arguments, so the implementation must already hold the
     * target.
     */
    void navigateToUser();

    void navigateToDrawOrder();

    void navigateToDrawing();

    void setNotificationType(int type);

    void navigateToDeeperNotificationLevel();
}
