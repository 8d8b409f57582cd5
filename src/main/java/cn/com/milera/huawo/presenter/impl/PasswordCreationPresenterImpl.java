/*
 * Sets a password for the phone number held in the account-management data, then logs in with that
 * number and password, so one call both creates the credential and signs the user in. Subclasses
 * choose the interactor that does the creation through getInteractor; the login step and session
 * setup are shared.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.LoginInteractor;
import cn.com.milera.huawo.interactor.PasswordCreationInteractor;
import cn.com.milera.huawo.interactor.callback.LoginCallback;
import cn.com.milera.huawo.interactor.callback.PasswordCreationCallback;
import cn.com.milera.huawo.interactor.impl.LoginInteractorImpl;
import cn.com.milera.huawo.model.LoginInfo;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.PasswordCreationPresenter;
import cn.com.milera.huawo.viewmodel.PasswordCreationView;

public abstract class PasswordCreationPresenterImpl extends PresenterImplBase implements PasswordCreationPresenter {

    //attributes
    private PasswordCreationView view;
    private PasswordCreationInteractor interactor;
    protected User newUser;
    /**
     * Blocks a second createPassword while creation or the following login is pending; each error
     * path clears it.
     */
    boolean isLoading = false;
    /**
     * Phone number and SMS code are copied from AccountManagementData at construction; without
     * that data cell stays null and createPassword sends nothing.
     */
    protected String cell = null;
    protected String password = null;
    protected String smsCode = null;

    private LoginInteractor loginInteractor;

    //constructor
    public PasswordCreationPresenterImpl(DataManager dataManager, PasswordCreationView view){
        this.view = view;
        setDataManager(dataManager);
        // getInteractor runs inside this constructor, before any subclass field initialisers, so
        // an override must not rely on subclass fields.
        interactor = getInteractor();
        registerInteractor(interactor);

        loginInteractor = new LoginInteractorImpl(getDataManager());
        registerInteractor(loginInteractor);

        if (dataManager.getAppData().getAccountManagementData() != null) {
            cell = dataManager.getAppData().getAccountManagementData().getPhoneNumber();
            smsCode = dataManager.getAppData().getAccountManagementData().getSmsCode();
        }
    }

    //methods
    @Override
    public void createPassword(final String password) {

        // The password is stored even when the request is skipped for a missing cell or a pending
        // request.
        this.password = password;
        if (cell != null && !isLoading) {
            isLoading = true;

            interactor.createPassword(cell, password, smsCode, new PasswordCreationCallback() {
                @Override
                public void onSuccess(User user) {
                    newUser = user;

                    // Logs in with the phone number and password just created, so login runs only
                    // after creation succeeds.
                    final LoginInfo loginInfo = new LoginInfo(cell, password);

                    loginInteractor.login(loginInfo, new LoginCallback() {
                        @Override
                        public void onSuccess(String token, User user) {
                            newUser = user;
                            // The logged-in user becomes both current and profile user, and a
                            // refresh is flagged before the view is told the password is ready.
                            getDataManager().getAppData().setCurrentUser(user);
                            getDataManager().getAppData().setProfileUser(user);
                            getDataManager().getAppData().setRefreshNeeded(true);

                            isLoading = false;
                            view.passwordCreated();
                        }

                        @Override
                        public void onError(int responseCode, String data, String msg) {
                            view.showToastMessage(responseCode, data, msg);
                            isLoading = false;
                        }
                    });
                }

                @Override
                public void onError(int responseCode, String data, String msg) {
                    view.showToastMessage(responseCode, data, msg);
                    isLoading = false;
                }
            });
        }


    }

    @Override
    public void refreshViews() {

    }

    protected abstract PasswordCreationInteractor getInteractor();

    @Override
    public void clearData() {

    }
}
