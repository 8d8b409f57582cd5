/*
 * Fetches a drawing's comments and posts a reply, each as a RequestAsyncTask handed to the base
 * class's runAsyncTask. Inside each task, doRequest builds an operator from the drawing id and the
 * current token and runs it. onSuccess then checks the result and passes it on to the caller's
 * callback. Both methods send a null callback or a null response into the task's own onError with
 * code 500. That onError returns silently when there is no callback, so with a null callback
 * nothing is reported at all.
 */
package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.CommentInteractor;
import cn.com.milera.huawo.interactor.callback.CommentCallback;
import cn.com.milera.huawo.interactor.callback.CommentListCallback;
import cn.com.milera.huawo.internet.CommentListOperator;
import cn.com.milera.huawo.internet.CommentOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.model.CommentListResponse;
import cn.com.milera.huawo.model.CommentReply;
import cn.com.milera.huawo.model.CommentResponse;
import cn.com.milera.huawo.tools.RequestAsyncTask;

public class CommentInteractorImpl extends InteractorImplBase implements CommentInteractor {

    public CommentInteractorImpl(DataManager dataManager) {
        super(dataManager);
    }

    @Override
    public void getCommentList(final int drawingId, final CommentListCallback callback) {
        RequestAsyncTask<CommentListResponse> requestAsyncTask = new RequestAsyncTask<CommentListResponse>() {

            @Override
            protected CommentListResponse doRequest() throws RequestFailException {
                // The token is read when doRequest runs, not when getCommentList is called, so a
                // token change in between is picked up.
                CommentListOperator operator = new CommentListOperator(drawingId, getDataManager().getAppData().getToken());
                return operator.doRequest();
            }

            @Override
            protected void onSuccess(CommentListResponse object) {
                // A null response is not passed on: it becomes error 500 "Unknown". A null
                // callback takes the same path and is then dropped by onError.
                if (callback == null || object == null) {
                    onError(500, "Unknown", "Unknown Error");
                    return;
                }
                callback.onSuccess(object);
            }

            @Override
            protected void onError(int code, String title, String errorMessage) {
                if (callback == null) return;
                callback.onError(code, title, errorMessage);
            }

        };
        runAsyncTask(requestAsyncTask);
    }

    @Override
    public void postComment(final int drawingId, final CommentReply reply, final CommentCallback callback) {
        RequestAsyncTask<CommentResponse> requestAsyncTask = new RequestAsyncTask<CommentResponse>() {

            @Override
            protected CommentResponse doRequest() throws RequestFailException {
                // The reply and the token both go into the operator; as above, the token is read
                // when the task runs.
                CommentOperator operator = new CommentOperator(drawingId, reply, getDataManager().getAppData().getToken());
                return operator.doRequest();
            }

            @Override
            protected void onSuccess(CommentResponse object) {
                if (callback == null || object == null) {
                    onError(500, "Unknown", "Unknown Error");
                    return;
                }
                // Only the comment inside the response reaches the caller, unwrapped from
                // CommentResponse.
                callback.onSuccess(object.getComment());
            }

            @Override
            protected void onError(int code, String title, String errorMessage) {
                if (callback == null) return;
                callback.onError(code, title, errorMessage);
            }

        };
        runAsyncTask(requestAsyncTask);
    }

}
