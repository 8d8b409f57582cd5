/*
 * Runs user profile requests (avatar upload, info update, fetch by id) and follow or unfollow
 * requests. Each public method builds a network operator and hands it to one of two private
 * helpers that wrap it in a RequestAsyncTask. The operators take the token from app data when they
 * are constructed, so the token in effect at call time is the one used. Profile requests deliver a
 * User to a UserCallback; follow requests only report success or an error to a GeneralCallback.
 */
package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.UserInteractor;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.callback.UserCallback;
import cn.com.milera.huawo.internet.NetworkOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.internet.ResponseBaseOperator;
import cn.com.milera.huawo.internet.UserAvaterUploader;
import cn.com.milera.huawo.internet.UserFollowOperator;
import cn.com.milera.huawo.internet.UserInfoUpdater;
import cn.com.milera.huawo.internet.UserRetrieveOperator;
import cn.com.milera.huawo.internet.UserUnFollowOperator;
import cn.com.milera.huawo.model.ResponseBase;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.tools.RequestAsyncTask;

public class UserInteractorImpl extends InteractorImplBase implements UserInteractor {

    public UserInteractorImpl(DataManager dataManager) {
        super(dataManager);
    }

    /**
     * Shared by the three profile requests. The task runs the given operator and passes the User
     * it returns straight to the callback, with no check on the User itself.
     */
    private void doRequest(final NetworkOperator<User> operator,
                           final UserCallback callback) {
        RequestAsyncTask<User> requestAsyncTask =
                new RequestAsyncTask<User>() {
                    @Override
                    protected User doRequest() throws RequestFailException {
                        return operator.doRequest();
                    }

                    @Override
                    protected void onSuccess(User object) {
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
     * avatar is handed to the uploader as given; no check on it is made here.
     */
    @Override
    public void uploadUserAvatar(final String avatar, final UserCallback callback) {
        UserAvaterUploader uploader =
                new UserAvaterUploader(avatar, getDataManager().getAppData().getToken());

        doRequest(uploader, callback);
    }

    /**
     * user.getId() is evaluated here, before any task exists, so a null user throws a
     * NullPointerException in the caller. The id addresses the update, and the same user is also
     * sent as its content.
     */
    @Override
    public void updateUserInfo(final User user, final UserCallback callback) {
        UserInfoUpdater uploader =
                new UserInfoUpdater(user, user.getId(), getDataManager().getAppData().getToken());

        doRequest(uploader, callback);
    }

    @Override
    public void getUser(int userId, final UserCallback callback) {
        UserRetrieveOperator operator =
                new UserRetrieveOperator(userId, getDataManager().getAppData().getToken());

        doRequest(operator, callback);
    }

    /**
     * Shared by follow and unfollow. The ResponseBase is checked only for null and is not
     * otherwise inspected or passed on.
     */
    private void doUserOperationRequest(final ResponseBaseOperator operator,
                                 final GeneralCallback callback){
        RequestAsyncTask<ResponseBase> requestAsyncTask =
                new RequestAsyncTask<ResponseBase>() {
                    @Override
                    protected ResponseBase doRequest() throws RequestFailException {
                        return operator.doRequest();
                    }

                    @Override
                    protected void onSuccess(ResponseBase object) {
                        // A null response becomes error 500 "Unknown". A null callback also takes
                        // the else branch, but onError then finds the callback null and does
                        // nothing, so nothing is reported either way.
                        if (callback != null && object != null) {
                            callback.onSuccess();
                        } else {
                            onError(500, "Unknown", "Unknown Error");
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
     * Follow and unfollow differ only in the operator type; both target userId with the token
     * current at call time.
     */
    @Override
    public void followUser(int userId, final GeneralCallback callback) {
        UserFollowOperator operator =
                new UserFollowOperator(userId, getDataManager().getAppData().getToken());

        doUserOperationRequest(operator, callback);
    }

    @Override
    public void unFollowUser(int userId, final GeneralCallback callback) {
        UserUnFollowOperator operator =
                new UserUnFollowOperator(userId, getDataManager().getAppData().getToken());

        doUserOperationRequest(operator, callback);
    }
}
