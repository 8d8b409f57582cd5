package cn.com.milera.huawo.data;

import cn.com.milera.huawo.model.RequestBaseObj;

/**
 * Which list the notification page shows: 0 the notifications, 1 the orders.
 */
public class NotificationData extends RequestBaseObj {
    int notificationType;

    public NotificationData(int notificationType) {
        this.notificationType = notificationType;
    }

    public int getNotificationType() {
        return notificationType;
    }
}
