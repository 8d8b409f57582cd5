/*
 * Pages through the following or follower list of the user held in the app data's user list data
 * and appends each page to the view. Paging follows the next URL that each response returns, until
 * that URL is null. A hidden DrawingListPresenterImpl, built with a stub view that passes only
 * refresh, user navigation, progress and toast calls back to this screen, carries out user clicks,
 * follows and unfollows. A generation counter lets refresh discard callbacks from requests that
 * started before it.
 */
package cn.com.milera.huawo.presenter.impl;

import android.util.Log;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.data.UserListData;
import cn.com.milera.huawo.interactor.UserListInteractor;
import cn.com.milera.huawo.interactor.callback.UserListCallback;
import cn.com.milera.huawo.interactor.impl.UserListInteractorImpl;
import cn.com.milera.huawo.internet.UserListOperator;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.model.UserListResponse;
import cn.com.milera.huawo.presenter.DrawingPresenter;
import cn.com.milera.huawo.presenter.UserListPresenter;
import cn.com.milera.huawo.viewmodel.DrawingListView;
import cn.com.milera.huawo.viewmodel.UserListView;
import cn.com.milera.huawo.viewmodel.ViewModelBase;

import java.util.ArrayList;

public class UserListPresenterImpl extends PresenterImplBase implements UserListPresenter {
    /**
     * Used only for its user actions; its view is the stub built in initDrawingPresenter.
     */
    DrawingPresenter drawingPresenter;
    UserListView view;
    UserListInteractor interactor;
    UserListData userListData;
    /**
     * First-page URL, kept so refresh can restart paging. currentUrl holds the next page to fetch
     * and stays null when the constructor found no list data, which makes loadMoreUsers a no-op.
     */
    String initialUrl;
    String currentUrl = null;
    /**
     * True while a page request is pending; blocks further loadMoreUsers calls until a callback of
     * the current generation clears it.
     */
    boolean isLoading = false;
    /**
     * Each request captures this value, and refresh increments it. For example, a request starts
     * at 0, refresh raises the value to 1, and the late response sees 0 != 1 and returns without
     * touching the list, the URL or isLoading.
     */
    int requestGeneration = 0;

    public UserListPresenterImpl(DataManager dataManager, UserListView view) {
        this.view = view;
        setDataManager(dataManager);
        initDrawingPresenter(dataManager);
        interactor = new UserListInteractorImpl(getDataManager());
        registerInteractor(interactor);

        // The interactor and drawing presenter already exist by this point, so when the data is
        // null only finishThisView is called and the URLs stay null.
        userListData = getDataManager().getAppData().getUserListData();
        if (userListData == null) {
            view.finishThisView();
        } else {
            // Type 1 selects the following list and its title; any other value selects the
            // follower list. Both build the URL from the listed user's id with the arguments 0 and
            // 10.
            if (userListData.getUserType() == 1) {
                initialUrl = UserListOperator.getInitialUrlFollowingUsers(userListData.getListUser().getId(), 0, 10);
                view.setName("关注");
            } else {
                initialUrl = UserListOperator.getInitialUrlFollowerUsers(userListData.getListUser().getId(), 0, 10);
                view.setName("粉丝");
            }
            currentUrl = initialUrl;
            // The current user is handed to the view, separately from the users in the list.
            view.setMyself(getDataManager().getAppData().getCurrentUser());
        }
    }

    /**
     * Only refreshContent, refreshList, navigateToUser, the progress calls and the two toasts
     * reach this screen; every other drawing callback is empty and getParentView returns null.
     */
    private void initDrawingPresenter(DataManager dataManager) {
        drawingPresenter = new DrawingListPresenterImpl(dataManager, new DrawingListView() {
            @Override
            public void setDrawingList(ArrayList<Drawing> drawings) {

            }

            @Override
            public void addDrawingList(ArrayList<Drawing> drawings) {

            }

            @Override
            public void clearDrawingList() {

            }

            @Override
            public void setParentView(ViewModelBase viewModelBase) {

            }

            @Override
            public ViewModelBase getParentView() {
                return null;
            }

            @Override
            public void refreshContent() {
                view.refresh();
            }

            @Override
            public void refreshList() {
                view.refresh();
            }

            @Override
            public void navigateToUser(User user) {
                view.navigateToUser(user);
            }

            @Override
            public void navigateToPhoto(Drawing drawing) {
                //Nothing happens here
            }

            @Override
            public void navigateToPaint(Drawing drawing) {
                //Nothing happens here
            }

            @Override
            public void navigateToComment() {
                //Nothing happens here
            }

            @Override
            public void showMoreOptions(Drawing drawing) {

            }

            @Override
            public void navigateToDrawPad(Drawing drawing) {

            }

            @Override
            public void shareDrawing(Drawing drawing) {
                //Nothing happens here
            }

            @Override
            public void savePaint(Drawing drawing) {
                //Nothing happens here
            }

            @Override
            public void savePhoto(Drawing drawing) {
                //Nothing happens here
            }

            @Override
            public void navigateToEditProfile() {

            }

            @Override
            public void photoDeleted() {

            }

            @Override
            public void paintDeleted() {

            }

            @Override
            public void setAccountHolder(User accountHolder) {
                //Nothing happens here
            }

            @Override
            public void showProgress() {
                view.showProgress();
            }

            @Override
            public void hideProgress() {
                view.hideProgress();
            }

            @Override
            public void showAlertMessage(String title, String message) {

            }

            @Override
            public void showToastMessage(String message) {
                view.showToastMessage(message);
            }

            @Override
            public void showToastMessage(int code, String title, String message) {
                view.showToastMessage(code, title, message);
            }

            @Override
            public void refreshComplete() {

            }

            @Override
            public void finishThisView() {

            }
        }, null);
    }

    @Override
    public void loadMoreUsers() {
        // Does nothing while a request is pending or after the last page, when currentUrl is null.
        if (!isLoading) {
            if (currentUrl != null) {
                view.showProgress();
                isLoading = true;
                final int generation = requestGeneration;
                interactor.getRecommendedUserList(currentUrl, new UserListCallback() {
                    @Override
                    public void onSuccess(UserListResponse responseBody) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        // The result array is cast to a raw ArrayList and appended, then
                        // currentUrl advances to the response's next link; a null link ends
                        // paging.
                        view.addUserList((ArrayList) responseBody.getResultArray());
                        currentUrl = responseBody.getNext();
                        Log.d("Current URL", responseBody.toString());
                        view.hideProgress();
                        isLoading = false;
                    }

                    @Override
                    public void onError(int code, String title, String message) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        // currentUrl is not advanced on error, so the next call retries the same
                        // page.
                        view.showToastMessage(code, title, message);
                        view.hideProgress();
                        isLoading = false;
                    }
                });
            }
        }
    }

    @Override
    public void refresh() {
        // The list is cleared and paging restarts from the first URL. A request still running
        // is ignored when it returns.
        requestGeneration++;
        // Cleared so the loadMoreUsers call below is not blocked by the abandoned request, whose
        // callback will no longer reset the flag.
        isLoading = false;
        view.clearUserList();
        currentUrl = initialUrl;
        loadMoreUsers();
    }

    @Override
    public void clickOnUser(User user) {
        // User actions are delegated to the hidden drawing presenter, whose stub view sends
        // navigation and refresh back to this view.
        if (drawingPresenter != null) {
            drawingPresenter.clickOnUser(user);
        }
    }

    @Override
    public void unfollowUser(User user) {
        if (drawingPresenter != null) {
            drawingPresenter.unfollowUser(user);
        }
    }

    @Override
    public void followUser(User user) {
        if (drawingPresenter != null) {
            drawingPresenter.followUser(user);
        }
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void clearData() {

    }
}
