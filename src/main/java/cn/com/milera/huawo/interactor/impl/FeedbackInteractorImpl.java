/*
 * Sends a feedback title and body to the server in one RequestAsyncTask. doRequest builds the
 * operator with the current token. onSuccess reports plain success whatever the response object
 * holds, and errors go straight to the callback when one is present.
 */
package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.FeedbackInteractor;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.internet.FeedbackOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.model.ResponseBase;
import cn.com.milera.huawo.tools.RequestAsyncTask;

public class FeedbackInteractorImpl extends InteractorImplBase implements FeedbackInteractor {

    FeedbackInteractor interactor;

    public FeedbackInteractorImpl(DataManager dataManager) {
        super(dataManager);
    }

    @Override
    public void submitFeedback(final String title, final String content, final GeneralCallback callback) {
        RequestAsyncTask<ResponseBase> requestAsyncTask = new RequestAsyncTask<ResponseBase>() {

            @Override
            protected ResponseBase doRequest() throws RequestFailException {
                // The token is read when the task runs, not when submitFeedback is called.
                FeedbackOperator operator = new FeedbackOperator(title, content, getDataManager().getAppData().getToken());
                return operator.doRequest();
            }

            @Override
            protected void onSuccess(ResponseBase object) {
                // A null response still counts as success here; only a thrown request failure
                // reaches onError.
                if (callback == null) return;
                callback.onSuccess();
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
