/*
 * Runs SMS verification for a phone number through one SMS interactor. sendVerification requests a
 * code and drives the view's countdown, while verifyCode checks a code and, on success, stores the
 * number and code as account management data in app data before telling the view. Each operation
 * has its own busy flag that drops repeat calls while its request is pending.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.AccountManagementData;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.SMSInteractor;
import cn.com.milera.huawo.interactor.callback.SMSCallback;
import cn.com.milera.huawo.interactor.impl.SMSInteractorImpl;
import cn.com.milera.huawo.presenter.SMSCodePresenter;
import cn.com.milera.huawo.viewmodel.SMSVerificationView;

public class SMSCodePresenterImpl extends PresenterImplBase implements SMSCodePresenter {

    SMSVerificationView view;
    SMSInteractor interactor;
    boolean isCodeSending = false;
    boolean isVerifying = false;

    public SMSCodePresenterImpl(DataManager dataManager, SMSVerificationView view){
        setDataManager(dataManager);
        this.view = view;
        interactor = new SMSInteractorImpl(getDataManager());
        registerInteractor(interactor);
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void clearData() {

    }

    @Override
    public void sendVerification(String cellNumber) {
        // A repeat call while a send is in flight is ignored, and the countdown is not restarted.
        if (isCodeSending) return;
        isCodeSending = true;
        // The 60 countdown starts before the request returns; onError restarts it with 0 to end it
        // at once.
        view.startVerificationCountDown(60);
        interactor.sendCode(cellNumber, new SMSCallback(){

            @Override
            public void onSuccess() {
                isCodeSending = false;
            }

            @Override
            public void onError(int code, String title, String message) {
                view.startVerificationCountDown(0);
                isCodeSending = false;
                view.showToastMessage(code, title, message);
            }
        });
    }

    @Override
    public void verifyCode(final String cellNumber, final String smsCode) {
        if(isVerifying) return;
        isVerifying = true;
        interactor.verifyCode(cellNumber, smsCode, new SMSCallback(){

            @Override
            public void onSuccess() {
                isVerifying = false;
                // The verified number and code are saved before codeVerified, so they are already
                // in app data when the view reacts.
                AccountManagementData accountManagementData = new AccountManagementData();
                accountManagementData.setPhoneNumber(cellNumber);
                accountManagementData.setSmsCode(smsCode);
                getDataManager().getAppData().setAccountManagementData(accountManagementData);
                view.codeVerified();
            }

            @Override
            public void onError(int code, String title, String message) {
                isVerifying = false;
                view.showToastMessage(code, title, message);
            }
        });
    }
}
