/*
 * Shows a user profile whose user and previous page come from the ProfilePageData in app data,
 * pushed to the view once in the constructor.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.ProfilePresenter;
import cn.com.milera.huawo.viewmodel.ProfileView;

public class ProfilePresenterImpl extends PresenterImplBase implements ProfilePresenter {


    //attributes
    ProfileView view;
    String previousPage;
    User currentUser;



    //constructor
    public ProfilePresenterImpl(DataManager dataManager, ProfileView view) {

        setDataManager(dataManager);
        this.view = view;
        setView(view);

        // Requires ProfilePageData to be set before construction; if it is missing, this line
        // throws a NullPointerException.
        previousPage = getDataManager().getAppData().getProfilePageData().getPreviousPage();
        currentUser = getDataManager().getAppData().getProfilePageData().getCurrentUser();
        view.setPreviousPage(previousPage);
        view.setThisUser(currentUser);

    }

    //methods




    @Override
    public void refreshViews() {

    }

    @Override
    public void clearData() {

    }
}
