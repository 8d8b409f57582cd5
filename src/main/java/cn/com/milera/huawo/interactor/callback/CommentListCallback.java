/*
 * Success callback that receives the whole comment-list response; errors come through the
 * inherited onError.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.CommentListResponse;

public interface CommentListCallback extends Callback {

    void onSuccess(CommentListResponse resp);

}
