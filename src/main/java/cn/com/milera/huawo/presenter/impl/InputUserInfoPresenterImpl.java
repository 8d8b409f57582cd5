/*
 * Drives the screen where the signed-in user edits avatar, name and location, sending each change
 * through a registered UserInteractor and handing the returned user to the InputUserInfoView. Name
 * and location edits build a User that holds only the current user's id and the one changed field.
 * Both then share one private upload path, which stores the server's answer as the current user. A
 * single isLoading flag covers avatar uploads and profile updates, so while any request is pending
 * further edits are dropped.
 */
package cn.com.milera.huawo.presenter.impl;

import android.util.Log;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.UserInteractor;
import cn.com.milera.huawo.interactor.callback.UserCallback;
import cn.com.milera.huawo.interactor.impl.UserInteractorImpl;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.InputUserInfoPresenter;
import cn.com.milera.huawo.viewmodel.InputUserInfoView;

/**
 * User presenter serves for input user's info.
 */
public class InputUserInfoPresenterImpl extends PresenterImplBase implements InputUserInfoPresenter {

    InputUserInfoView view;
    UserInteractor interactor;
    // Used for record the ongoing operation to prevent multiple requests
    boolean isLoading = false;

    /**
     * The view is seeded with the current user from app data, so it shows the stored profile
     * before any request.
     */
    public InputUserInfoPresenterImpl(DataManager dataManager, InputUserInfoView view){
        setDataManager(dataManager);
        this.view = view;
        this.interactor = new UserInteractorImpl(getDataManager());
        // register interactor in presenter in order to control user's operations
        this.registerInteractor(this.interactor);
        this.view.setUser(getDataManager().getAppData().getCurrentUser());
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void clearData() {

    }

    /**
     * Unlike uploadUser, the user returned after an avatar upload only goes to the view; it is not
     * written back as the current user in app data.
     */
    @Override
    public void uploadAvatar(String avatarPath) {
        if (!isLoading){
            isLoading = true;
            this.interactor.uploadUserAvatar(avatarPath, new UserCallback() {
                @Override
                public void onSuccess(User user) {
                    isLoading = false;
                    view.setUser(user);
                }

                @Override
                public void onError(int errorCode, String errorTitle, String errorMessage) {
                    isLoading = false;
                    view.showToastMessage(errorCode, errorTitle, errorMessage);
                }
            });
        }
    }

    /**
     * Shared by the name and location updates; when a request is already pending the call returns
     * without sending, so that edit is lost.
     */
    private void uploadUser(final User user){
        Log.d("Updating User", "User");
        if (!isLoading){
            isLoading = true;
            this.interactor.updateUserInfo(user, new UserCallback() {
                @Override
                public void onSuccess(User user) {
                    isLoading = false;
                    getDataManager().getAppData().setCurrentUser(user);
                    view.setUser(user);
                    if (getDataManager().getAppData().getCurrentUser() != null){
                        Log.d("User updated", getDataManager().getAppData().getCurrentUser().toString());
                    }
                }

                @Override
                public void onError(int errorCode, String errorTitle, String errorMessage) {
                    isLoading = false;
                    view.showToastMessage(errorCode, errorTitle, errorMessage);
                }
            });
        }
    }

    @Override
    public void updateUserName(String userName) {
        // Only the id and new name are set, leaving the other fields as a fresh User has them, so
        // the request carries just this change.
        User userWithNewName = new User();
        userWithNewName.setId(getDataManager().getAppData().getCurrentUser().getId());
        userWithNewName.setUsername(userName);
        uploadUser(userWithNewName);
        Log.d("Updating User Name","User");
    }

    @Override
    public void updateUserLocation(String location) {
        User userWithNewLocation = new User();
        userWithNewLocation.setId(getDataManager().getAppData().getCurrentUser().getId());
        userWithNewLocation.setLocation(location);
        uploadUser(userWithNewLocation);
    }

    @Override
    public void clickUploadAvatar() {
        this.view.takePhoto();
    }

    @Override
    public void clickInputUserName() {
        this.view.navigateToUserName();
    }

    @Override
    public void clickInputLocation() {
        this.view.navigateToLocation();
    }
}
