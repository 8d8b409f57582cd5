/*
 * Success callback that receives a notification-list response; errors come through the inherited
 * onError.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.NotificationListResponse;

public interface NotificationListCallback extends Callback {

    void onSuccess(NotificationListResponse resp);

}
