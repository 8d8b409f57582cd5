/*
 * Shows a drawing for commenting: at construction the drawing is taken from the comment page data
 * in app data and handed to the view, and the view is closed if either the page data or its
 * drawing is missing. Sending a comment only passes the text back to the view's commentComplete;
 * no request is made here.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.CommentPageData;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.presenter.PublishReviewPresenter;
import cn.com.milera.huawo.viewmodel.PublishPreviewView;

public class PublishReviewPresenterImpl extends PresenterImplBase implements PublishReviewPresenter {

    PublishPreviewView view;
    Drawing drawing;

    boolean isOperating = false;

    public PublishReviewPresenterImpl(DataManager dataManager, PublishPreviewView view){
        this.view = view;
        setView(view);
        setDataManager(dataManager);
        CommentPageData commentPageData = getDataManager().getAppData().getCommentPageData();
        // Either missing piece closes the view and leaves drawing null.
        if (commentPageData == null){
            view.finishThisView();
        } else {
            drawing = commentPageData.getDrawing();
            if (drawing == null){
                view.finishThisView();
            } else {
                view.setDrawing(drawing);
            }
        }
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void clearData() {

    }

    @Override
    public void sendComment(String comment){
        view.commentComplete(comment);
    }
}
