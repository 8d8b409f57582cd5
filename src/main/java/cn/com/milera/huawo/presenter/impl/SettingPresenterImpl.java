/*
 * Drives the settings screen: the constructor fills the view with the cached current user's phone
 * number, price and order-accepting flag, and later actions either ask the view to navigate or
 * send requests through the order and user interactors. Request callbacks write results back to
 * both the view and the cached current user, and only after the server confirms. Each of the two
 * kinds of request has its own in-flight flag, so a repeated tap is ignored until that request's
 * callback clears the flag. Logout clears the login state and the data manager's data before it
 * opens the login screen.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.OrderInteractor;
import cn.com.milera.huawo.interactor.UserInteractor;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.callback.UserCallback;
import cn.com.milera.huawo.interactor.impl.OrderInteractorImpl;
import cn.com.milera.huawo.interactor.impl.UserInteractorImpl;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.SettingPresenter;
import cn.com.milera.huawo.viewmodel.SettingView;

public class SettingPresenterImpl extends PresenterImplBase implements SettingPresenter {
    /**
     * Minimum order price applied when order acceptance is turned on. For example, a cached price
     * of 1500 after a successful switch-on triggers setOrderMoney(2000).
     */
    private static final int DEFAULT_PRICE = 2000;
    /**
     * True while a toggle request is pending; toggleReceivingOrder ignores calls until one of its
     * callbacks resets it.
     */
    boolean isOperating = false;
    SettingView view;
    OrderInteractor orderInteractor;
    UserInteractor userInteractor;
    /**
     * Guard for setOrderMoney, kept apart from isOperating so the price request started inside the
     * toggle's success callback, while isOperating is still true, is not blocked.
     */
    boolean isUpdatingUser = false;

    /**
     * Reads the current user three times, so the app data must already hold a current user when
     * this presenter is built.
     */
    public SettingPresenterImpl(DataManager dataManager, SettingView view) {
        this.view = view;
        setDataManager(dataManager);
        this.view.setPhoneNumber(getDataManager().getAppData().getCurrentUser().getCell());
        orderInteractor = new OrderInteractorImpl(getDataManager());
        userInteractor = new UserInteractorImpl(getDataManager());
        this.view.setPrice(getDataManager().getAppData().getCurrentUser().getPrice());
        this.view.setAcceptingOrder(getDataManager().getAppData().getCurrentUser().isOrderSwitch());
    }

    @Override
    public void changePhoneNumber() {
        view.navigateToChangePhoneNumber();
    }

    @Override
    public void changePassword() {
        view.navigateToPasswordChange();
    }

    @Override
    public void toggleReceivingOrder() {
        // The progress indicator shown here is hidden by whichever callback runs.
        if (!isOperating) {
            isOperating = true;
            view.showProgress();
            // The direction comes from the cached user flag rather than the view: a user currently
            // accepting orders is switched off, and any other user is switched on.
            if (getDataManager().getAppData().getCurrentUser().isOrderSwitch()) {
                orderInteractor.toggleOrderSwitch(false, new GeneralCallback() {
                    @Override
                    public void onError(int code, String title, String message) {
                        view.showToastMessage(code, title, message);
                        isOperating = false;
                        view.hideProgress();
                    }

                    @Override
                    public void onSuccess() {
                        view.setAcceptingOrder(false);
                        // The cache changes only on success, so a failed request leaves both the
                        // view and the cached flag as they were.
                        getDataManager().getAppData().getCurrentUser().setOrderSwitch(false);
                        isOperating = false;
                        view.hideProgress();
                    }
                });
            } else {
                orderInteractor.toggleOrderSwitch(true, new GeneralCallback() {
                    @Override
                    public void onError(int code, String title, String message) {
                        view.showToastMessage(code, title, message);
                        isOperating = false;
                        view.hideProgress();
                    }

                    @Override
                    public void onSuccess() {
                        view.setAcceptingOrder(true);
                        getDataManager().getAppData().getCurrentUser().setOrderSwitch(true);
                        view.setPrice(getDataManager().getAppData().getCurrentUser().getPrice());
                        // After switching on, a price below the minimum starts a second request;
                        // the view shows the old price until that request succeeds.
                        if (getDataManager().getAppData().getCurrentUser().getPrice() < DEFAULT_PRICE)
                            setOrderMoney(DEFAULT_PRICE);
                        isOperating = false;
                        view.hideProgress();
                    }
                });
            }
        }
    }

    /**
     * Sends a partial User that holds only the id, the new price and an order switch of true, so
     * any price update also reports order acceptance as on.
     */
    @Override
    public void setOrderMoney(final int money) {
        if (!isUpdatingUser) {
            isUpdatingUser = true;
            view.showProgress();
            User user = new User();
            user.setId(getDataManager().getAppData().getCurrentUser().getId());
            user.setPrice(money);
            user.setOrderSwitch(true);
            userInteractor.updateUserInfo(user, new UserCallback() {
                @Override
                public void onSuccess(User user) {
                    isUpdatingUser = false;
                    // Stores the requested amount, not the price of the user returned in the
                    // callback.
                    getDataManager().getAppData().getCurrentUser().setPrice(money);
                    view.setPrice(money);
                    view.hideProgress();
                }

                @Override
                public void onError(int code, String title, String message) {
                    isUpdatingUser = false;
                    view.hideProgress();
                }
            });
        }
    }

    @Override
    public void clickOnMyRevenue() {
        view.navigateToMyRevenue();
    }

    @Override
    public void logout() {
        getDataManager().getAppData().setLoggedIn(null, null);
        getDataManager().clearData();
        view.navigateToLogin();
    }

    @Override
    public void refreshViews() {
        // Re-reads only the phone number; the price and order switch keep whatever the view was
        // last given.
        view.setPhoneNumber(getDataManager().getAppData().getCurrentUser().getCell());
    }

    @Override
    public void clearData() {

    }
}
