/*
 * Success callback that receives a user-list response; errors come through the inherited onError.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.UserListResponse;

public interface UserListCallback extends Callback {

    void onSuccess(UserListResponse resp);

}
