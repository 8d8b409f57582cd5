/*
 * Success callback that receives one User; errors come through the inherited onError.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.User;

public interface UserCallback extends Callback {

    void onSuccess(User resp);

}
