package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.HomePresenter;
import cn.com.milera.huawo.viewmodel.HomePageView;

/**
 * Home Page presenter responds to user's input action from view
 * and switches the tabs of the view.
 */
public class HomePresenterImpl extends PresenterImplBase implements HomePresenter{
    HomePageView view;

    public HomePresenterImpl(DataManager dataManager, HomePageView view){
        this.view = view;
        // set view in contract class
        setView(this.view);
        // set data manager in contract class
        setDataManager(dataManager);
    }

    /**
     * Tab clicks go straight to the view, and the presenter keeps no tab state.
     */
    @Override
    public void clickOnFollowsTab() {
        view.showFollowsTab();
    }

    @Override
    public void clickOnSelectedTab() {
        view.showSelectedTab();
    }

    @Override
    public void clickOnNewestTab() {
        view.showNewTab();
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void clearData() {

    }

}
