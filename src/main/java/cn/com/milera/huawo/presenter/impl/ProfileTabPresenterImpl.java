package cn.com.milera.huawo.presenter.impl;

import android.util.Log;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.data.PaymentData;
import cn.com.milera.huawo.data.UserListData;
import cn.com.milera.huawo.interactor.DrawingInteractor;
import cn.com.milera.huawo.interactor.UserInteractor;
import cn.com.milera.huawo.interactor.callback.DrawingListCallback;
import cn.com.milera.huawo.interactor.callback.UserCallback;
import cn.com.milera.huawo.interactor.impl.DrawingInteractorImpl;
import cn.com.milera.huawo.interactor.impl.UserInteractorImpl;
import cn.com.milera.huawo.internet.DrawingListOperator;
import cn.com.milera.huawo.model.DrawingListResponse;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.ProfileTabPresenter;
import cn.com.milera.huawo.viewmodel.ProfileTabView;

import java.util.ArrayList;

public class ProfileTabPresenterImpl extends DrawingPresenterImpl implements ProfileTabPresenter {

    /**
     * Lets refreshContents chain the three list loads so each starts only after the previous page
     * arrived; next() is called only from a successful load.
     */
    private interface OnCompleteListener{
        void next();
    }

    ProfileTabView view;
    User currentUser;
    String urlInitialSelfies;
    String urlSelfies;
    String urlInitialMyDrawing;
    String urlMyDrawing;
    String urlInitialLikes;
    String urlLikes;

    DrawingInteractor selfyInteractor;
    DrawingInteractor likesInteractor;
    DrawingInteractor drawingInteractor;
    UserInteractor userInteractor;

    /**
     * When set, the next successful page replaces that list in the view instead of appending to
     * it, and the flag is then cleared.
     */
    boolean clearSelfyFlag = false;
    boolean clearDrawingFlag = false;
    boolean clearLikesFlag = false;

    /**
     * Guards against two overlapping requests for the same list; refreshComplete waits until all
     * three list flags are false.
     */
    boolean isLoadingSelfy = false;
    boolean isLoadingDrawing = false;
    boolean isLoadingLikes = false;
    boolean isLoadingUser = false;

    public ProfileTabPresenterImpl(DataManager dataManager, ProfileTabView view){
        super(dataManager, view);
        this.view = view;
        currentUser = dataManager.getAppData().getProfileUser();
        // Without a profile user the view is closed and the interactors stay null, so no load
        // method may run on this instance.
        if (currentUser == null){
            view.finishThisView();
        } else {
            selfyInteractor = new DrawingInteractorImpl(getDataManager());
            registerInteractor(selfyInteractor);
            likesInteractor = new DrawingInteractorImpl(getDataManager());
            registerInteractor(likesInteractor);
            drawingInteractor = new DrawingInteractorImpl(getDataManager());
            registerInteractor(drawingInteractor);
            userInteractor = new UserInteractorImpl(getDataManager());
            registerInteractor(userInteractor);
            setInitialUrls();
            Log.d("Profile", "presenter");
        }
    }

    /**
     * Resets every paging cursor to its first page and shows the user; the second setUser argument
     * is true when the profile belongs to the signed-in user, which therefore must be non-null.
     */
    private void setInitialUrls(){
        urlInitialLikes = DrawingListOperator.getInitialUrlUserLikes(
                currentUser.getId(), 0, 10);
        urlLikes = urlInitialLikes;
        urlInitialMyDrawing = DrawingListOperator.getInitialUrlUserDrawing(
                currentUser.getId(), 0, 10);
        urlMyDrawing = urlInitialMyDrawing;
        urlInitialSelfies = DrawingListOperator.getInitialUrlUserPhoto(
                currentUser.getId(), 0, 10);
        urlSelfies = urlInitialSelfies;
        view.setUser(currentUser, currentUser.getId() == getDataManager().getAppData().getCurrentUser().getId());
    }

    /**
     * When the fetched profile is the signed-in user, copies its order switch and price onto the
     * signed-in user object and raises the refresh flag that refreshContents checks. Any throwable
     * is caught and printed, so loadUser still goes on to update the view.
     */
    private void updateSignUserIfMatch(User user){
        if (user != null) {
            try{
                User user1 = getDataManager().getAppData().getCurrentUser();
                if (user1 != null) {
                    if (user1.getId() == user.getId()){
                        boolean needRefresh = false;
                        // !a == b is true exactly when the two switches differ.
                        if (!user1.isOrderSwitch() == user.isOrderSwitch()){
                            needRefresh = true;
                            user1.setOrderSwitch(user.isOrderSwitch());
                        }
                        if (user1.getPrice() != user.getPrice()){
                            needRefresh = true;
                            user1.setPrice(user.getPrice());
                        }
                        if (needRefresh) {
                            getDataManager().getAppData().setRefreshNeeded(true);
                        }
                    }
                }
            } catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    private void loadUser(){
        // Only one user request runs at a time; the flag is cleared on both success and error.
        if (currentUser != null && !isLoadingUser) {
            Log.d("Profile", "refresh loading user");
            isLoadingUser = true;
            userInteractor.getUser(currentUser.getId(), new UserCallback(){
                @Override
                public void onSuccess(User user) {
                    updateSignUserIfMatch(user);
                    currentUser = user;
                    view.setUser(currentUser, currentUser.getId() ==
                            getDataManager().getAppData().getCurrentUser().getId());
                    isLoadingUser = false;
                    // Tells the view the refresh is over only if no list page is still loading.
                    refreshComplete();
                }

                @Override
                public void onError(int code, String title, String message) {
                    view.showToastMessage(code, title, message);
                    isLoadingUser = false;
                    refreshComplete();
                }
            });
        }
    }

    @Override
    public void refreshContents() {
        // A raised refresh flag makes this reload the profile user from app data before reloading
        // the lists, and the flag is consumed here.
        if (getDataManager().getAppData().isRefreshNeeded()){
            currentUser = getDataManager().getAppData().getProfileUser();
            getDataManager().getAppData().setRefreshNeeded(false);
        }
        Log.d("Profile", "refresh");
        if (currentUser == null){
            view.finishThisView();
        } else {
            // Restart all three lists from their first page and mark each to be replaced rather
            // than appended.
            setInitialUrls();
            clearLikesFlag = true;
            clearDrawingFlag = true;
            clearSelfyFlag = true;
            Log.d("Profile", "refresh\n" + urlLikes + "\n" + urlMyDrawing + "\n" + urlLikes + "\n" + getDataManager().getAppData().getCurrentUser().toString());
            // In-flight page loads are cancelled and their loading flags cleared by hand,
            // otherwise the guard in each loadMore would reject the new first-page request.
            selfyInteractor.cancelBackgroundTasks();
            likesInteractor.cancelBackgroundTasks();
            drawingInteractor.cancelBackgroundTasks();
            isLoadingSelfy = false;
            isLoadingLikes = false;
            isLoadingDrawing = false;
            // Loads likes, then drawings, then selfies, then the user, one after another
            loadMoreLikes(new OnCompleteListener() {
                @Override
                public void next() {
                    loadMoreMyDrawings(new OnCompleteListener() {
                        @Override
                        public void next() {
                            loadMoreSelfies(new OnCompleteListener() {
                                @Override
                                public void next() {
                                    loadUser();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @Override
    public void clickOnEdit() {
        view.navigateToEditProfile();
    }

    @Override
    public void clickOnFans() {
        // User type 0 goes with the fans screen and 1 with the following screen; the list owner is
        // handed over through app data.
        UserListData userListData = new UserListData();
        userListData.setListUser(currentUser);
        userListData.setUserType(0);
        getDataManager().getAppData().setUserListData(userListData);
        view.navigateToFans();
    }

    @Override
    public void clickOnFollowing() {
        UserListData userListData = new UserListData();
        userListData.setListUser(currentUser);
        userListData.setUserType(1);
        getDataManager().getAppData().setUserListData(userListData);
        view.navigateToFollowing();
    }

    @Override
    public void clickOnLocations() {

    }

    @Override
    public void clickOnOrder() {
        // The order screen reads the profile user and its current price from app data, so both are
        // stored before navigating.
        PaymentData paymentData = new PaymentData();
        paymentData.setOrderingFromUser(currentUser);
        paymentData.setPrice(currentUser.getPrice());
        getDataManager().getAppData().setPaymentData(paymentData);
        view.navigateToSelectPhoto();
    }

    @Override
    public void clearData() {

    }

    @Override
    public void refreshViews() {
        refreshContents();
    }

    private void refreshComplete(){
        // isLoadingUser is not part of this check.
        if (isLoadingLikes || isLoadingSelfy || isLoadingDrawing) return;
        view.refreshComplete();
    }

    @Override
    public void loadMoreSelfies() {
        loadMoreSelfies(null);
    }

    /**
     * Same pattern for all three lists: a null cursor or an error ends the load without calling
     * the listener, so in a chained refresh the later lists and the user are then not reloaded.
     */
    private void loadMoreSelfies(final OnCompleteListener listener){
        if (isLoadingSelfy) return;
        isLoadingSelfy = true;
        // A null cursor means the last response had no next page; the flag is released and nothing
        // is requested.
        if (urlSelfies == null) {
            isLoadingSelfy = false;
            refreshComplete();
            return;
        }
        selfyInteractor.getDrawings(urlSelfies, new DrawingListCallback(){

            @Override
            public void onSuccess(DrawingListResponse drawingListResponse) {
                // The cursor advances to the next page before the view is updated, so the
                // following call fetches the page after this one.
                urlSelfies = drawingListResponse.getNext();
                if (clearSelfyFlag) {
                    view.setSelfies((ArrayList) drawingListResponse.getResultArray());
                    clearSelfyFlag = false;
                } else {
                    view.addSelfies((ArrayList) drawingListResponse.getResultArray());
                }
                isLoadingSelfy = false;
                // With a listener the chain continues and the final step reports completion;
                // without one this load reports it itself.
                if (listener != null){
                    listener.next();
                } else {
                    refreshComplete();
                }
            }

            @Override
            public void onError(int code, String title, String message) {
                view.showToastMessage(code, title, message);
                isLoadingSelfy = false;
                refreshComplete();
            }
        });
    }

    @Override
    public void loadMoreMyDrawings() {
        loadMoreMyDrawings(null);
    }

    private void loadMoreMyDrawings(final OnCompleteListener listener) {

        if (isLoadingDrawing) return;
        isLoadingDrawing = true;
        if (urlMyDrawing == null) {
            isLoadingDrawing = false;
            refreshComplete();
            return;
        }
        drawingInteractor.getDrawings(urlMyDrawing, new DrawingListCallback(){

            @Override
            public void onSuccess(DrawingListResponse drawingListResponse) {
                urlMyDrawing = drawingListResponse.getNext();
                if (clearDrawingFlag) {
                    view.setDrawings((ArrayList) drawingListResponse.getResultArray());
                    clearDrawingFlag = false;
                } else {
                    view.addDrawings((ArrayList) drawingListResponse.getResultArray());
                }
                isLoadingDrawing = false;
                if (listener != null){
                    listener.next();
                } else {
                    refreshComplete();
                }
            }

            @Override
            public void onError(int code, String title, String message) {
                view.showToastMessage(code, title, message);
                isLoadingDrawing = false;
                refreshComplete();
            }
        });
    }

    @Override
    public void loadMoreLikes() {
        loadMoreLikes(null);
    }

    private void loadMoreLikes(final OnCompleteListener listener){
        if (isLoadingLikes) return;
        isLoadingLikes = true;
        if (urlLikes == null) {
            isLoadingLikes = false;
            refreshComplete();
            return;
        }
        likesInteractor.getDrawings(urlLikes, new DrawingListCallback(){

            @Override
            public void onSuccess(DrawingListResponse drawingListResponse) {
                urlLikes = drawingListResponse.getNext();
                if (clearLikesFlag) {
                    view.setLikes((ArrayList) drawingListResponse.getResultArray());
                    clearLikesFlag = false;
                }else {
                    view.addLikes((ArrayList) drawingListResponse.getResultArray());
                }
                isLoadingLikes = false;
                if (listener != null){
                    listener.next();
                } else {
                    refreshComplete();
                }
            }

            @Override
            public void onError(int code, String title, String message) {
                view.showToastMessage(code, title, message);
                isLoadingLikes = false;
                refreshComplete();
            }
        });
    }

    @Override
    public void showTabSelfies() {
        view.showSelfies();
    }

    @Override
    public void showTabMyDrawings() {
        view.showDrawings();
    }

    @Override
    public void showMyLikes() {
        view.showLikes();
    }
}
