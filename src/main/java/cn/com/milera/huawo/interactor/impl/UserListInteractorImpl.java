/*
 * Fetches lists of users: recommended users by page or by a given URL, a search by name, and users
 * matched from an uploaded contact list. Each public method builds an operator with the app-data
 * token and passes it to doRequest. That helper wraps any NetworkOperator<UserListResponse> in a
 * RequestAsyncTask and forwards the response or error to an optional UserListCallback.
 */
package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.UserListInteractor;
import cn.com.milera.huawo.interactor.callback.UserListCallback;
import cn.com.milera.huawo.internet.ContactOperator;
import cn.com.milera.huawo.internet.NetworkOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.internet.SearchOperator;
import cn.com.milera.huawo.internet.UserListOperator;
import cn.com.milera.huawo.model.ContactList;
import cn.com.milera.huawo.model.UserListResponse;
import cn.com.milera.huawo.tools.RequestAsyncTask;

public class UserListInteractorImpl extends InteractorImplBase implements UserListInteractor {
    public UserListInteractorImpl(DataManager dataManager) {
        super(dataManager);
    }


    /**
     * Any operator that yields a UserListResponse fits here. That is why ContactOperator can share
     * this path with the list and search operators.
     */
    private void doRequest(final NetworkOperator<UserListResponse> operator,
                           final UserListCallback callback) {
        RequestAsyncTask<UserListResponse> requestAsyncTask =
                new RequestAsyncTask<UserListResponse>() {
                    @Override
                    protected UserListResponse doRequest() throws RequestFailException {
                        return operator.doRequest();
                    }

                    @Override
                    protected void onSuccess(UserListResponse object) {
                        // The response is forwarded as returned, with no null check. A null
                        // callback simply drops it.
                        if (callback != null) {
                            callback.onSuccess(object);
                        }
                    }

                    @Override
                    protected void onError(int code, String title, String errorMessage) {
                        if (callback != null) {
                            callback.onError(code, title, errorMessage);
                        }
                    }
                };


        runAsyncTask(requestAsyncTask);
    }

    /**
     * offset, limit and order go to the operator as given; no range checks are made here.
     */
    @Override
    public void getRecommendedUserList(int offset, int limit, String order, final UserListCallback callback) {
        UserListOperator operator =
                new UserListOperator(offset, limit, order, getDataManager().getAppData().getToken());

        doRequest(operator, callback);
    }

    /**
     * This overload takes a full URL instead of offset, limit and order, so a caller can request a
     * list by an address it already holds.
     */
    @Override
    public void getRecommendedUserList(String url, final UserListCallback callback) {
        UserListOperator operator =
                new UserListOperator(url, getDataManager().getAppData().getToken());

        doRequest(operator, callback);
    }

    @Override
    public void searchUserList(String userName, final UserListCallback callback) {
        // SearchOperator is assigned to a UserListOperator variable, so it is a subclass and
        // travels the same doRequest path.
        UserListOperator operator =
                new SearchOperator(userName, getDataManager().getAppData().getToken());

        doRequest(operator, callback);
    }

    @Override
    public void importContactList(ContactList contactList, final UserListCallback callback) {
        // The contact list goes to the server with the token, and the matches come back in the
        // same UserListResponse shape as the other lists.
        ContactOperator operator =
                new ContactOperator(contactList, getDataManager().getAppData().getToken());

        doRequest(operator, callback);
    }
}
