/*
 * Success callback that receives one Order; errors come through the inherited onError, as with the
 * other typed callbacks.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.Order;

public interface OrderCallback extends Callback {

    void onSuccess(Order resp);

}
