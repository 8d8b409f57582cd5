/*
 * Declares listing notifications by page number or by cursor string. An update call reports
 * through a GeneralCallback.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.callback.NotificationListCallback;

public interface NotificationListInteractor extends InteractorBase {
    void getNotificationList(int page, NotificationListCallback callback);

    void getNotificationList(String cursor, NotificationListCallback callback);

    /**
     * Takes no arguments besides its callback.
     */
    void updateNotificationData(GeneralCallback callback);
}
