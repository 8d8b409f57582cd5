/*
 * Adds a recommended-user list to the paged drawing list on a home page tab. A refresh reloads the
 * drawings through the parent, then reloads up to NUM_REC_USERS users through a separate user list
 * interactor. The two loads run independently, each with its own busy flag.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.UserListInteractor;
import cn.com.milera.huawo.interactor.callback.UserListCallback;
import cn.com.milera.huawo.interactor.impl.UserListInteractorImpl;
import cn.com.milera.huawo.model.UserListResponse;
import cn.com.milera.huawo.presenter.DrawingListWithRecommendedUserPresenter;
import cn.com.milera.huawo.viewmodel.HomePageTabListView;

import java.util.ArrayList;

/**
 * The drawing list with recommended users.
 */
public class DrawingListWithRecoListPresenterImpl extends DrawingListPresenterImpl implements DrawingListWithRecommendedUserPresenter {
    public static final int NUM_REC_USERS = 10;

    private HomePageTabListView view;

    /**
     * Hides the parent's drawing interactor, so interactor in this class always means the user
     * list interactor.
     */
    private UserListInteractor interactor;

    /**
     * Separate from the parent's private loading flag; it covers only the recommended-user
     * request.
     */
    private boolean isLoading = false;

    public DrawingListWithRecoListPresenterImpl(DataManager dataManager,
                                                HomePageTabListView view,
                                                String initialQueryUrl) {
        super(dataManager, view, initialQueryUrl);
        this.view = view;
        setView(view);
        interactor = new UserListInteractorImpl(getDataManager());
        registerInteractor(interactor);
    }

    @Override
    public void refreshDrawings() {
        // The parent refresh cancels and reloads the drawing pages with its own interactor.
        super.refreshDrawings();
        // Cancels any pending user list request and clears its flag so that the reload below is
        // not skipped.
        interactor.cancelBackgroundTasks();
        isLoading = false;
        loadRecommendedUsers();
    }

    @Override
    public void loadRecommendedUsers() {
        if (!isLoading) {
            isLoading = true;
            interactor.getRecommendedUserList(0, NUM_REC_USERS, "rank", new UserListCallback() {
                @Override
                public void onError(int errorCode, String error, String message) {
                    // A failure leaves the previously shown recommended users in place and only
                    // shows a toast.
                    isLoading = false;
                    view.showToastMessage(errorCode, error, message);
                }

                @Override
                public void onSuccess(UserListResponse userListResponse) {
                    view.setRecommendedDrawerList((ArrayList) userListResponse.getResultArray());
                    isLoading = false;
                }
            });
        }
    }
}
