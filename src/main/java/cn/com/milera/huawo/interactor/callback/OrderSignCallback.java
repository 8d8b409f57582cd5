/*
 * Success callback that receives an Alipay order signature; errors come through the inherited
 * onError.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.AlipayOrderSignature;

public interface OrderSignCallback extends Callback {

    void onSuccess(AlipayOrderSignature orderInfo);

}
