/*
 * Handles the login screen. login wraps the cell number and password in LoginInfo and sends them
 * through a registered LoginInteractor. On success it makes the returned user both the current and
 * the profile user, flags a refresh and moves to home.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.LoginInteractor;
import cn.com.milera.huawo.interactor.callback.LoginCallback;
import cn.com.milera.huawo.interactor.impl.LoginInteractorImpl;
import cn.com.milera.huawo.model.LoginInfo;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.LoginPagePresenter;
import cn.com.milera.huawo.viewmodel.LoginView;

/**
 * Login presenter serves for Login page.
 */
public class LoginPresenterImpl extends PresenterImplBase implements LoginPagePresenter {
    LoginView loginView;
    // Used for record the ongoing operation to prevent multiple requests
    boolean isLoading = false;
    LoginInteractor interactor;

    public LoginPresenterImpl(DataManager dataManager, LoginView loginView)
    {
        // set data manager in contract class
        this.setDataManager(dataManager);
        this.loginView = loginView;
        this.interactor = new LoginInteractorImpl(getDataManager());
        this.registerInteractor(interactor);
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void clearData() {

    }

    /**
     * isLoading guards against repeated taps; it and the progress indicator are reset in both
     * callbacks, so a failed attempt can be retried.
     */
    @Override
    public void login(String cell, String password) {
        if (!this.isLoading) {
            this.isLoading = true;
            loginView.showProgress();
            LoginInfo info = new LoginInfo(cell, password);
            this.interactor.login(info, new LoginCallback() {
                @Override
                public void onSuccess(String token, User user) {
                    // The returned token is not used here. App data is updated before navigating,
                    // so the home page starts with this user and the refresh flag set.
                    getDataManager().getAppData().setCurrentUser(user);
                    getDataManager().getAppData().setProfileUser(user);
                    getDataManager().getAppData().setRefreshNeeded(true);
                    loginView.navigateToHome();
                    isLoading = false;
                    loginView.hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorTitle, String errorMessage) {
                    loginView.showToastMessage(errorCode, errorTitle, errorMessage);
                    loginView.hideProgress();
                    isLoading = false;
                }
            });
        }
    }

    @Override
    public void clickOnForgetPassword() {
        this.loginView.navigateToForgetPassword();
    }
}
