/*
 * Success callback that receives a drawing response object; errors come through the inherited
 * onError.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.DrawingResponse;

public interface DrawingCallback extends Callback {

    void onSuccess(DrawingResponse resp);

}
