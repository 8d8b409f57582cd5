/*
 * Adds user search and contact import to the inherited user-list presenter. The SearchView is
 * wrapped in an anonymous UserListView handed to the parent: progress, messages, navigation and
 * refresh are forwarded, while the list-filling callbacks do nothing, since results from search
 * and import go to the SearchView's setSearchedUsers. Follow, unfollow and user clicks are passed
 * straight to the parent, whose calls to its view arrive through this wrapper.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.callback.UserListCallback;
import cn.com.milera.huawo.model.ContactList;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.model.UserListResponse;
import cn.com.milera.huawo.presenter.SearchPresenter;
import cn.com.milera.huawo.viewmodel.SearchView;
import cn.com.milera.huawo.viewmodel.UserListView;

import java.util.ArrayList;

public class SearchPresenterImpl extends UserListPresenterImpl implements SearchPresenter {

    SearchView view = null;

    public SearchPresenterImpl(DataManager dataManager, final SearchView view){
        // Each forwarding method checks the captured SearchView for null, so with a null view
        // these calls do nothing.
        super(dataManager, new UserListView() {
            @Override
            public void showProgress() {
                if (view != null){
                    view.showProgress();
                }
            }

            @Override
            public void hideProgress() {
                if (view != null){
                    view.hideProgress();
                }
            }

            @Override
            public void showAlertMessage(String title, String message) {
                if (view != null){
                    view.showAlertMessage(title, message);
                }
            }

            @Override
            public void showToastMessage(String message) {
                if (view != null){
                    view.showToastMessage(message);
                }
            }

            @Override
            public void showToastMessage(int code, String title, String message) {
                if (view != null){
                    view.showToastMessage(code, title, message);
                }
            }

            // The parent's list and header callbacks are dropped; users reach the SearchView only
            // through setSearchedUsers.
            @Override
            public void refreshComplete() {

            }

            @Override
            public void finishThisView() {

            }

            @Override
            public void setName(String name) {

            }

            @Override
            public void setMyself(User user) {

            }

            @Override
            public void setUserList(ArrayList<User> userArrayList) {

            }

            @Override
            public void addUserList(ArrayList<User> userArrayList) {

            }

            @Override
            public void clearUserList() {

            }

            // The chosen user is not passed on; the SearchView's navigateToUserProfile takes no
            // argument.
            @Override
            public void navigateToUser(User user) {
                if (view != null){
                    view.navigateToUserProfile();
                }
            }

            @Override
            public void refresh() {
                if (view != null){
                    view.refresh();
                }
            }
        });
        setDataManager(dataManager);
        this.view = view;
    }

    @Override
    public void search(String userName) {
        // Progress is shown before the request and hidden in both callbacks, so a failed search
        // does not leave it showing.
        view.showProgress();
        // Uses the interactor inherited from the parent presenter; the whole result array of the
        // response is passed to the view as the searched users.
        interactor.searchUserList(userName, new UserListCallback(){

            @Override
            public void onSuccess(UserListResponse userListResponse) {
                view.setSearchedUsers((ArrayList<User>)userListResponse.getResultArray());
                view.hideProgress();
            }

            @Override
            public void onError(int code, String title, String message) {
                view.showToastMessage(code, title, message);
                view.hideProgress();
            }
        });
    }

    @Override
    public void clickOnUser(User user) {
        super.clickOnUser(user);
    }

    @Override
    public void unfollowUser(User user){
        super.unfollowUser(user);
    }

    @Override
    public void followUser(User user) {
        super.followUser(user);
    }

    @Override
    public void saveData() {

    }

    @Override
    public void importContactList(ContactList contactList) {
        // Same flow as search: the matched contacts are shown as searched users, followed by a
        // fixed success toast.
        view.showProgress();
        interactor.importContactList(contactList, new UserListCallback(){

            @Override
            public void onSuccess(UserListResponse userListResponse) {
                view.setSearchedUsers((ArrayList<User>)userListResponse.getResultArray());
                view.showToastMessage("导入成功");
                view.hideProgress();
            }

            @Override
            public void onError(int code, String title, String message) {
                view.showToastMessage(code, title, message);
                view.hideProgress();
            }
        });
    }

    @Override
    public void clearData() {

    }

    @Override
    public void refreshViews() {

    }
}
