/*
 * Success callback that receives a drawing-list response; errors come through the inherited
 * onError.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.DrawingListResponse;

public interface DrawingListCallback extends Callback {

    void onSuccess(DrawingListResponse resp);

}
