/*
 * Presents one drawing's image page, showing either its paint or its photo according to the page
 * type stored in the app data's view image page data. The constructor closes the view when that
 * data is null; otherwise refreshThisView builds a DrawingListPresenterImpl with an inline view
 * that forwards that presenter's results to this screen, and then shows the drawing. User, draw,
 * like and share clicks go through that presenter, while delete and report choose the paint or
 * photo call by page type. setImageType stores the new type and repeats refreshThisView.
 */
package cn.com.milera.huawo.presenter.impl;

import android.util.Log;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.data.ViewImagePageData;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.DrawingPresenter;
import cn.com.milera.huawo.presenter.ViewImagePresenter;
import cn.com.milera.huawo.viewmodel.DrawingListView;
import cn.com.milera.huawo.viewmodel.ViewImageView;
import cn.com.milera.huawo.viewmodel.ViewModelBase;

import java.util.ArrayList;

public class ViewImagePresenterImpl extends PresenterImplBase implements ViewImagePresenter {
    ViewImageView view;
    /**
     * Shared page state taken from the app data; setImageType writes the page type into this same
     * object.
     */
    ViewImagePageData viewImagePageData;
    /**
     * Stays null when the constructor found no page data, and the click handlers dereference it,
     * so they must not run in that case.
     */
    DrawingPresenter drawingPresenter;

    public ViewImagePresenterImpl(DataManager dataManager, ViewImageView view) {
        setDataManager(dataManager);
        this.view = view;
        viewImagePageData = getDataManager().getAppData().getViewImagePageData();
        if (viewImagePageData == null) {
            view.finishThisView();
        } else {
            refreshThisView();
        }
    }

    /**
     * Each call replaces the previous drawing presenter with a new one, then gives the view the
     * drawing and the current page type.
     */
    private void refreshThisView() {
        drawingPresenter = new DrawingListPresenterImpl(getDataManager(), new DrawingListView() {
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
                view.refreshView();
            }

            @Override
            public void refreshList() {
                view.refreshView();
            }

            @Override
            public void navigateToUser(User user) {
                // The user argument is dropped; the view gets no user to navigate to.
                view.navigateToUser();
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
                view.navigateToDrawPad();
            }

            @Override
            public void shareDrawing(Drawing drawing) {
                // Share and save ignore their drawing argument and always use the page's drawing.
                // savePaint saves the drawing's own URL, and savePhoto saves its photo's URL.
                view.shareDrawing(viewImagePageData.getDrawing());
            }

            @Override
            public void savePaint(Drawing drawing) {
                view.saveImage(viewImagePageData.getDrawing().getUrl());
            }

            @Override
            public void savePhoto(Drawing drawing) {
                view.saveImage(viewImagePageData.getDrawing().getPhoto().getUrl());
            }

            @Override
            public void navigateToEditProfile() {

            }

            // A successful delete of either kind shows a toast and closes the page.
            @Override
            public void photoDeleted() {
                view.showToastMessage("删除成功");
                view.finishThisView();
            }

            @Override
            public void paintDeleted() {
                view.showToastMessage("删除成功");
                view.finishThisView();
            }

            @Override
            public void setAccountHolder(User accountHolder) {
                //Nothing happens here
            }

            // The progress calls do nothing, so the drawing presenter's requests show no progress
            // indicator on this page.
            @Override
            public void showProgress() {
                //Nothing happens here
            }

            @Override
            public void hideProgress() {
                //Nothing happens here
            }

            @Override
            public void showAlertMessage(String title, String message) {
                view.showAlertMessage(title, message);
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
        view.setDrawing(viewImagePageData.getDrawing(), viewImagePageData.getPageType());
    }

    @Override
    public void clickOnUser() {
        // Opens the author of the displayed drawing.
        drawingPresenter.clickOnUser(viewImagePageData.getDrawing().getUser());
    }

    @Override
    public void clickOnDraw() {
        drawingPresenter.clickOnToDraw(viewImagePageData.getDrawing());
    }

    @Override
    public void clickOnLike() {
        drawingPresenter.clickOnLikeDrawings(viewImagePageData.getDrawing());
    }

    @Override
    public void clickOnShare() {
        drawingPresenter.shareDrawing(viewImagePageData.getDrawing());
    }

    @Override
    public void clickOnMore() {
        view.showMoreOptions();
    }

    @Override
    public void setImageType(int type) {
        // The type is stored before refreshThisView so that view.setDrawing receives the new
        // value.
        viewImagePageData.setPageType(type);
        Log.d("Image Type", "image " + viewImagePageData.getPageType());
        refreshThisView();
    }

    @Override
    public void save(String url) {
        // Saves the given URL directly, without going through the drawing presenter.
        view.saveImage(url);
    }

    @Override
    public void delete() {
        Log.d("Image Delete Type", "delete image " + viewImagePageData.getPageType());
        // Page type 1 means the paint is deleted, and any other value deletes the photo; report
        // uses the same rule.
        if (viewImagePageData.getPageType() == 1) {
            drawingPresenter.deleteDrawingPaint(viewImagePageData.getDrawing());
        } else {
            drawingPresenter.deleteDrawingPhoto(viewImagePageData.getDrawing());
        }
    }

    @Override
    public void report() {
        if (viewImagePageData.getPageType() == 1) {
            drawingPresenter.reportDrawingPaint(viewImagePageData.getDrawing());
        } else {
            drawingPresenter.reportDrawingPhoto(viewImagePageData.getDrawing());
        }
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void clearData() {

    }
}
