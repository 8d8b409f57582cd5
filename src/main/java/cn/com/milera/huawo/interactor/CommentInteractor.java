/*
 * Declares the comment operations for a drawing: listing its comments and posting a CommentReply,
 * each reported through its own callback.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.CommentCallback;
import cn.com.milera.huawo.interactor.callback.CommentListCallback;
import cn.com.milera.huawo.model.CommentReply;

public interface CommentInteractor extends InteractorBase {
    void getCommentList(int drawingId, CommentListCallback callback);

    void postComment(int drawingId, CommentReply reply, CommentCallback callback);
}
