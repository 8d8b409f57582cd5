/*
 * Sends the old and new password to the password interactor and reports the result on the
 * change-password screen. isOperating keeps a second request from starting while one is pending,
 * and each callback clears it first. Success shows a fixed toast and closes the screen; failure
 * shows the server's error.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.PasswordChangeInteractor;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.impl.PasswordChangeInteractorImpl;
import cn.com.milera.huawo.presenter.ChangePasswordPresenter;
import cn.com.milera.huawo.viewmodel.ChangePasswordView;

public class ChangePasswordPresenterImpl extends PresenterImplBase implements ChangePasswordPresenter {
    PasswordChangeInteractor interactor;
    ChangePasswordView view;

    boolean isOperating = false;

    public ChangePasswordPresenterImpl(DataManager dataManager, ChangePasswordView view) {
        setDataManager(dataManager);
        this.view = view;
        interactor = new PasswordChangeInteractorImpl(getDataManager());
        registerInteractor(interactor);
    }

    @Override
    public void refreshViews() {
        // No need to refresh.
    }

    @Override
    public void clearData() {

    }

    @Override
    public void changePassword(String oldPassword, String newPassword) {
        // The passwords are passed on as given; no emptiness or format check happens here.
        if (!isOperating) {
            isOperating = true;
            view.showProgress();
            interactor.changePassword(oldPassword, newPassword, new GeneralCallback() {
                @Override
                public void onError(int errorCode, String error, String message) {
                    isOperating = false;
                    view.showToastMessage(errorCode, error, message);
                    view.hideProgress();
                }

                @Override
                public void onSuccess() {
                    isOperating = false;
                    view.showToastMessage("修改成功");
                    view.finishThisView();
                    view.hideProgress();
                }
            });
        }
    }
}
