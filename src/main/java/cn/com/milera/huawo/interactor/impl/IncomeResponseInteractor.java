package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.IncomeInteractor;
import cn.com.milera.huawo.interactor.callback.IncomeCallBack;
import cn.com.milera.huawo.internet.IncomeOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.model.IncomeResponse;
import cn.com.milera.huawo.tools.RequestAsyncTask;

/**
 * Loads the logged-in user's income in one RequestAsyncTask. The request is built from the current
 * user's id and token and passed to the callback unchanged. Errors go to onError when a callback
 * is given.
 */
public class IncomeResponseInteractor extends InteractorImplBase implements IncomeInteractor {


    public IncomeResponseInteractor(DataManager dataManager) {
        super(dataManager);
    }

    @Override
    public void getMyIncome(final IncomeCallBack callback) {
        RequestAsyncTask<IncomeResponse> requestAsyncTask = new RequestAsyncTask<IncomeResponse>() {
            @Override
            protected IncomeResponse doRequest() throws RequestFailException {
                // Needs a current user when the task runs; there is no logged-in check here,
                // unlike the configuration interactor.
                IncomeOperator operator = new IncomeOperator(getDataManager().getAppData().getCurrentUser().getId(), getDataManager().getAppData().getToken());
                return operator.doRequest();
            }

            @Override
            protected void onSuccess(IncomeResponse object) {
                // A null income response is handed to the callback as is.
                if (callback == null) return;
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
}
