/*
 * Success callback that receives one Comment; failures come through the inherited onError.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.Comment;

public interface CommentCallback extends Callback {

    void onSuccess(Comment resp);

}
