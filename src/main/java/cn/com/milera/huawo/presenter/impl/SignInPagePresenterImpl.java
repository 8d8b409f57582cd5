/*
 * Handles the sign-in choice screen: it keeps the data manager and the view, and its two click
 * handlers only ask the view to open login or registration. Refresh and clear do nothing.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.SignInPagePresenter;
import cn.com.milera.huawo.viewmodel.SignInView;

public class SignInPagePresenterImpl extends PresenterImplBase implements SignInPagePresenter {
    SignInView signInView;

    public SignInPagePresenterImpl(DataManager dataManager, SignInView view) {
        setDataManager(dataManager);
        signInView = view;
    }

    @Override
    public void clickLoginButton() {
        signInView.navigateToLogin();
    }

    @Override
    public void clickRegister() {
        signInView.navigateToRegister();
    }

    @Override
    public void refreshViews() {
        //Nothing here
    }

    @Override
    public void clearData() {

    }
}
