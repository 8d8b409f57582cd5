/*
 * Success callback that receives both the API key string and the user once login succeeds.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.User;

public interface LoginCallback extends Callback {

    void onSuccess(String apiKey, User user);

}
