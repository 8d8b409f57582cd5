/*
 * Handles the actions a user can take on a drawing in a list: open its photo or paint, like it,
 * comment on it, draw over its photo, visit or follow its author, share, save, delete and report
 * it. Each result goes back to a DrawingListView. Navigation actions first store page data in the
 * app data held by the DataManager and then ask the view to navigate. Network actions go through a
 * drawing interactor and a user interactor, both registered with the base presenter, and answer
 * through GeneralCallback. Boolean flags allow at most one pending follow/unfollow and one pending
 * report.
 */
package cn.com.milera.huawo.presenter.impl;

import android.util.Log;

import cn.com.milera.huawo.data.CommentPageData;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.data.DrawPadData;
import cn.com.milera.huawo.data.ViewImagePageData;
import cn.com.milera.huawo.interactor.DrawingInteractor;
import cn.com.milera.huawo.interactor.UserInteractor;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.impl.DrawingInteractorImpl;
import cn.com.milera.huawo.interactor.impl.UserInteractorImpl;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.DrawingPresenter;
import cn.com.milera.huawo.util.SavingTask;
import cn.com.milera.huawo.viewmodel.DrawingListView;

/**
 * Abstract, so it is only instantiated through subclasses, which share the view, interactors and
 * in-flight flags declared here.
 */
public abstract class DrawingPresenterImpl extends PresenterImplBase implements DrawingPresenter{

    DrawingInteractor drawingInteractor;
    // User Interactor for follow/unfollow
    UserInteractor userInteractor;
    /**
     * The list screen every handler reports back to; it receives the current user as account
     * holder during construction.
     */
    DrawingListView view;

    // Used for record the ongoing reporting operation to prevent multiple requests
    boolean isReporting = false;
    // Used for record the ongoing like/unlike operation to prevent multiple requests
    boolean isOperatingLikeUnlike = false;
    // Used for record the ongoing follow/unfollow operation to prevent multiple requests
    boolean isFollowing = false;
    // Profile user of the page this presenter was created on, if any
    User profileUser = null;

    /**
     * setDataManager must run first, because every later step reads app data through
     * getDataManager().
     */
    public DrawingPresenterImpl(DataManager dataManager, DrawingListView view) {
        // set data manager in contract class
        setDataManager(dataManager);
        this.view = view;
        this.view.setAccountHolder(getDataManager().getAppData().getCurrentUser());
        // init drawing interactor and register in presenter in order to control user's operation
        this.drawingInteractor = new DrawingInteractorImpl(getDataManager());
        registerInteractor(this.drawingInteractor);
        // init user interactor and register in presenter in order to control user's operation
        this.userInteractor = new UserInteractorImpl(getDataManager());
        registerInteractor(this.userInteractor);
        // Store profile user if it's valid
        if (getDataManager().getAppData().getProfilePageData() != null){
            // Captured once here, so clickOnUser later records the profile that was open when this
            // presenter was built, not any profile set afterwards; it stays null when there is no
            // profile page data.
            this.profileUser = getDataManager().getAppData().getProfileUser();
        }
    }

    /**
     * Stores the drawing as view-image page data before navigating, so the image page can read it
     * from app data; the photo variant passes 0 as the first argument and the paint variant passes
     * 1.
     */
    @Override
    public void clickOnDrawingPhoto(Drawing drawing) {
        ViewImagePageData viewImagePageData = new ViewImagePageData(0, drawing);
        getDataManager().getAppData().setViewImagePageData(viewImagePageData);
        view.navigateToPhoto(drawing);
    }

    @Override
    public void clickOnDrawingPaint(Drawing drawing) {
        ViewImagePageData viewImagePageData = new ViewImagePageData(1, drawing);
        getDataManager().getAppData().setViewImagePageData(viewImagePageData);
        view.navigateToPaint(drawing);
    }

    /**
     * Toggles the like state before the request: a liked drawing loses one like and becomes
     * unliked, any other gains one and becomes liked, then the list redraws. Example: a liked
     * drawing with 5 likes shows 4 at once, and returns to 5 and liked if unlikeDrawing reports an
     * error.
     */
    @Override
    public void clickOnLikeDrawings(final Drawing drawing) {
        Log.d("Like", "click on like" + isOperatingLikeUnlike);
        if (!isOperatingLikeUnlike){
            isOperatingLikeUnlike = true;
            // Check whether drawing is already liked
            if (drawing.isLiked()){
                isOperatingLikeUnlike = false;
                drawing.setLikesCount(drawing.getLikesCount()-1);
                drawing.setLiked(false);
                view.refreshList();
                // The list is updated before the request and restored if the request fails
                this.drawingInteractor.unlikeDrawing(drawing.getId(), new GeneralCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int errorCode, String errorTitle, String errorMessage) {
                        drawing.setLikesCount(drawing.getLikesCount()+1);
                        drawing.setLiked(true);
                        view.refreshList();
                        view.showToastMessage(errorCode, errorTitle, errorMessage);
                    }
                });
            } else {
                isOperatingLikeUnlike = false;
                drawing.setLikesCount(drawing.getLikesCount()+1);
                drawing.setLiked(true);
                view.refreshList();
                // The list is updated before the request and restored if the request fails
                this.drawingInteractor.likeDrawing(drawing.getId(), new GeneralCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int errorCode, String errorTitle, String errorMessage) {
                        drawing.setLikesCount(drawing.getLikesCount()-1);
                        drawing.setLiked(false);
                        view.refreshList();
                        view.showToastMessage(errorCode, errorTitle, errorMessage);
                    }
                });
            }
        }
    }

    /**
     * Wraps the drawing in fresh comment page data stored in app data, so the comment page starts
     * from this drawing alone.
     */
    @Override
    public void clickOnComment(Drawing drawing) {
        CommentPageData commentPageData = new CommentPageData();
        commentPageData.setDrawing(drawing);
        getDataManager().getAppData().setCommentPageData(commentPageData);
        view.navigateToComment();
    }

    @Override
    public void clickOnMore(Drawing drawing) {
        view.showMoreOptions(drawing);
    }

    /**
     * Drawing over needs the drawing's photo: without one a fixed message is shown and nothing is
     * stored; with one the photo goes into new draw-pad data for the pad page to read.
     */
    @Override
    public void clickOnToDraw(Drawing drawing) {
        if (drawing.getPhoto() == null){
            view.showToastMessage("照片不存在");
        } else {
            DrawPadData drawPadData = new DrawPadData();
            drawPadData.setPhoto(drawing.getPhoto());
            getDataManager().getAppData().setDrawPadData(drawPadData);
            view.navigateToDrawPad(drawing);
        }
    }

    /**
     * Sets the tapped user as the profile user and records the previous page on the existing
     * profile page data. The previous page is profileUser's username when this presenter was built
     * on a profile page, otherwise an empty string. Relies on profile page data already being
     * present in app data.
     */
    @Override
    public void clickOnUser(User user) {
        getDataManager().getAppData().setProfileUser(user);
        if (profileUser != null) {
            getDataManager().getAppData().getProfilePageData().setPreviousPage(profileUser.getUsername());
        } else {
            getDataManager().getAppData().getProfilePageData().setPreviousPage("");
        }

        view.navigateToUser(user);
    }

    /**
     * Sends a follow request only when no follow or unfollow is pending. The user's following flag
     * and the list change only after success, and the flag is cleared on either outcome so the
     * next tap is accepted.
     */
    @Override
    public void followUser(final User user) {
        if (!this.isFollowing){
            isFollowing = true;
            this.userInteractor.followUser(user.getId(), new GeneralCallback() {
                @Override
                public void onSuccess() {
                    isFollowing = false;
                    user.setFollowing(true);
                    view.refreshList();
                }

                @Override
                public void onError(int errorCode, String errorTitle, String errorMessage) {
                    view.showToastMessage(errorCode, errorTitle, errorMessage);
                    isFollowing = false;
                }
            });
        }
    }

    /**
     * Shares isFollowing with followUser, so an unfollow tap is ignored while a follow is in
     * flight and vice versa; unlike followUser it also shows a progress indicator, hidden again in
     * both callbacks.
     */
    @Override
    public void unfollowUser(final User user) {
        if (!this.isFollowing){
            isFollowing = true;
            view.showProgress();
            this.userInteractor.unFollowUser(user.getId(), new GeneralCallback() {
                @Override
                public void onSuccess() {
                    isFollowing = false;
                    user.setFollowing(false);
                    view.refreshList();
                    view.hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorTitle, String errorMessage) {
                    view.showToastMessage(errorCode, errorTitle, errorMessage);
                    isFollowing = false;
                    view.hideProgress();
                }
            });
        }
    }

    @Override
    public void shareDrawing(Drawing drawing) {
        view.shareDrawing(drawing);
    }

    /**
     * A null drawing is only kept out of the log line; the view still receives it.
     */
    @Override
    public void saveDrawingPhoto(Drawing drawing) {
        if (drawing != null){
            Log.d("Save Photo", drawing.toString());
        }
        view.savePhoto(drawing);
    }

    @Override
    public void saveDrawingPaint(Drawing drawing) {
        if (drawing != null ){
            Log.d("Save Photo", drawing.toString());
        }
        view.savePaint(drawing);
    }

    /**
     * Deletes by the drawing's photo id, whereas deleteDrawingPaint deletes by the drawing's own
     * id. Neither method has an in-flight flag, so each tap sends a request.
     */
    @Override
    public void deleteDrawingPhoto(Drawing drawing) {
        view.showProgress();
        this.drawingInteractor.deletePhoto(drawing.getPhotoId(), new GeneralCallback() {
            @Override
            public void onSuccess() {
                view.hideProgress();
                view.photoDeleted();
            }

            @Override
            public void onError(int errorCode, String errorTitle, String errorMessage) {
                view.hideProgress();
                view.showToastMessage(errorCode, errorTitle, errorMessage);
            }
        });
    }

    /**
     * paintDeleted runs only on success; the progress indicator is hidden on both outcomes.
     */
    @Override
    public void deleteDrawingPaint(Drawing drawing) {
        view.showProgress();
        this.drawingInteractor.deleteDrawing(drawing.getId(), new GeneralCallback() {
            @Override
            public void onSuccess() {
                view.hideProgress();
                view.paintDeleted();
            }

            @Override
            public void onError(int errorCode, String errorTitle, String errorMessage) {
                view.hideProgress();
                view.showToastMessage(errorCode, errorTitle, errorMessage);
            }
        });
    }

    /**
     * Saving is handed straight to SavingTask, with no view feedback from this presenter.
     */
    @Override
    public void savePhotoAndDrawing(Drawing drawing){
        SavingTask.savePhotoAndDrawing(drawing);
    }

    /**
     * isReporting is shared with reportDrawingPaint, so only one report of either kind is pending
     * at a time. This photo report uses the photo id and, unlike the paint report, shows a success
     * message.
     */
    @Override
    public void reportDrawingPhoto(Drawing drawing) {
        if (!this.isReporting){
            this.isReporting = true;
            view.showProgress();
            this.drawingInteractor.reportPhoto(drawing.getPhotoId(), new GeneralCallback() {
                @Override
                public void onSuccess() {
                    isReporting = false;
                    view.showToastMessage("举报成功");
                    view.refreshList();
                    view.hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorTitle, String errorMessage) {
                    isReporting = false;
                    view.showToastMessage(errorCode, errorTitle, errorMessage);
                    view.hideProgress();
                }
            });
        }
    }

    /**
     * Reports by the drawing's id and on success only refreshes the list, without a message.
     */
    @Override
    public void reportDrawingPaint(Drawing drawing) {
        if (!this.isReporting){
            this.isReporting = true;
            view.showProgress();
            this.drawingInteractor.reportDrawing(drawing.getId(), new GeneralCallback() {
                @Override
                public void onSuccess() {
                    isReporting = false;
                    view.refreshList();
                    view.hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorTitle, String errorMessage) {
                    isReporting = false;
                    view.showToastMessage(errorCode, errorTitle, errorMessage);
                    view.hideProgress();
                }
            });
        }
    }
}
