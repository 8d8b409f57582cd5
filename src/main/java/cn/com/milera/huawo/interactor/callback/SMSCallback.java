/*
 * Success callback with no payload; failures come through the onError inherited from Callback.
 */
package cn.com.milera.huawo.interactor.callback;

public interface SMSCallback extends Callback {

    void onSuccess();

}
