/*
 * Success callback that receives the User after a password is created; errors come through
 * onError.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.User;

public interface PasswordCreationCallback extends Callback {

    void onSuccess(User user);

}
