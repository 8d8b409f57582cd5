/*
 * Success callback that receives a photo response object; errors come through the inherited
 * onError.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.PhotoResponse;

public interface PhotoCallback extends Callback {

    void onSuccess(PhotoResponse resp);

}
