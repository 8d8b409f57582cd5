package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.data.NotificationData;
import cn.com.milera.huawo.presenter.MainPresenter;
import cn.com.milera.huawo.viewmodel.MainView;

/**
 * Main Page Presenter will respond to user's input action from view
 * and modify view content to affect user interface.
 */
public class MainPresenterImpl extends PresenterImplBase implements MainPresenter{
    MainView view;

    /**
     * The constructor makes the current user the profile user, replacing any profile user left in
     * app data by another page.
     */
    public MainPresenterImpl(DataManager dataManager, MainView view){
        this.view = view;
        // set data manager in contract layer
        setDataManager(dataManager);
        // set view in contract layer
        setView(view);
        // set current login user as profile user
        getDataManager().getAppData().setProfileUser(getDataManager().getAppData().getCurrentUser());
        view.setUser(getDataManager().getAppData().getCurrentUser());
    }

    @Override
    public void showHome() {
        this.view.showHome();
    }

    @Override
    public void showMe() {
        this.view.showProfile();
    }

    @Override
    public void takeSelfie() {
        this.view.navigateToSelfie();
    }

    @Override
    public void startNewDraw() {
        this.view.navigateToDraw();
    }

    @Override
    public void continueDrawSavedDrawing() {

    }

    @Override
    public void deleteSavedDrawing() {

    }

    /**
     * Navigate to notification page
     */
    @Override
    public void clickOnNotification() {
        // Reset notification data
        getDataManager().getAppData().setNotificationData(new NotificationData(0));
        // The notification data is replaced before navigating, so the count is already reset when
        // the page opens.
        this.view.navigateToNotification();
    }

    @Override
    public void refreshViews() {
        // This re-reads the current user, so changes stored in app data since construction appear
        // after a refresh.
        this.view.setUser(this.getDataManager().getAppData().getCurrentUser());
    }

    @Override
    public void clearData() {

    }

}
