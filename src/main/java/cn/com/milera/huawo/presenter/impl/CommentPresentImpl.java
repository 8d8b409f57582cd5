/*
 * Runs the comment screen for one drawing, taken from the comment page data in app data. It loads
 * the drawing's comments, posts replies and routes taps on comments and users. Posting and loading
 * share one isOperating flag, so a refresh is skipped while a post is pending and a post is
 * skipped while a refresh is pending. A successful post clears the flag before calling
 * refreshComments, which lets that reload start.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.CommentPageData;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.CommentInteractor;
import cn.com.milera.huawo.interactor.callback.CommentCallback;
import cn.com.milera.huawo.interactor.callback.CommentListCallback;
import cn.com.milera.huawo.interactor.impl.CommentInteractorImpl;
import cn.com.milera.huawo.model.Comment;
import cn.com.milera.huawo.model.CommentListResponse;
import cn.com.milera.huawo.model.CommentReply;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.CommentPresenter;
import cn.com.milera.huawo.viewmodel.CommentView;

import java.util.ArrayList;

public class CommentPresentImpl extends PresenterImplBase implements CommentPresenter {

    CommentInteractor interactor;

    CommentView view;

    Drawing drawing;

    /**
     * Shared by replyComment and refreshComments; every callback clears it before doing anything
     * else.
     */
    boolean isOperating = false;

    public CommentPresentImpl(DataManager dataManager, CommentView view) {
        this.view = view;
        setView(view);
        setDataManager(dataManager);
        interactor = new CommentInteractorImpl(getDataManager());
        registerInteractor(interactor);
        CommentPageData data = getDataManager().getAppData().getCommentPageData();
        // Missing page data or a missing drawing closes the screen, because every request here
        // needs the drawing id.
        if (data == null) {
            view.finishThisView();
        }
        else {
            drawing = data.getDrawing();
            if (drawing == null) {
                view.finishThisView();
            }
        }
    }

    @Override
    public void replyComment(User to, String content) {
        CommentReply commentReply = new CommentReply();
        // A null target makes the reply a plain comment with no recipient id.
        if (to != null) {
            commentReply.setTo(to.getId());
        }
        commentReply.setContent(content);
        // The reply object is built before this check, so a call made while busy is dropped
        // together with it.
        if (!isOperating) {
            isOperating = true;
            view.showProgress();
            interactor.postComment(drawing.getId(), commentReply, new CommentCallback() {
                @Override
                public void onSuccess(Comment newComment) {
                    // Cleared before refreshComments runs; that method would otherwise see the
                    // flag still set and skip the reload.
                    isOperating = false;
                    view.hideProgress();
                    refreshComments();
                    // Resets the reply target so the next post is not addressed to the same user.
                    view.setReplyTo(null);
                }

                @Override
                public void onError(int errorCode, String error, String message) {
                    isOperating = false;
                    view.hideProgress();
                    view.showToastMessage(errorCode, error, message);
                }
            });
        }
    }

    @Override
    public void clickOnComment(Comment comment) {
        // Comments without a user leave the current reply target unchanged.
        if (comment.getUser() != null) {
            view.setReplyTo(comment.getUser());
        }
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void refreshComments() {
        if (!isOperating) {
            isOperating = true;
            view.showProgress();
            interactor.getCommentList(drawing.getId(), new CommentListCallback() {
                @Override
                public void onSuccess(CommentListResponse responses) {
                    isOperating = false;
                    view.hideProgress();
                    // Raw cast: the view receives the result array as an untyped ArrayList.
                    view.setCommentList((ArrayList) responses.getResultArray());
                }

                @Override
                public void onError(int errorCode, String error, String message) {
                    isOperating = false;
                    view.hideProgress();
                    view.showToastMessage(errorCode, error, message);
                }
            });
        }
    }

    @Override
    public void clickOnUser(User user) {
        // Tapping the current user's own entry does nothing.
        if (user.getId() != getDataManager().getAppData().getCurrentUser().getId()) {
            getDataManager().getAppData().setProfileUser(user);
            // Requires profile page data to exist in app data; it is given an empty previous-page
            // value before the profile opens.
            getDataManager().getAppData().getProfilePageData().setPreviousPage("");
            view.navigateToUser();
        }
    }

    @Override
    public void clearData() {

    }
}
