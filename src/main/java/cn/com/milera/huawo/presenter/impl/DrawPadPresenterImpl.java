/*
 * Backs the drawing pad, which draws over a photo for an order and then uploads, previews, saves
 * or discards the result. A temporarily saved drawing takes priority at construction: its bitmap
 * and its stored pad data are restored. Otherwise the pad data comes from app data, and the screen
 * closes if that is absent. Upload sends the photo id, order id, image file and comments through
 * the drawing interactor and removes the temporary copy on success. Saving and discarding go
 * through the data manager's temporary bitmap storage, and preview passes a drawing built from the
 * local file to the comment page data.
 */
package cn.com.milera.huawo.presenter.impl;

import android.os.CountDownTimer;
import android.text.TextUtils;

import cn.com.milera.huawo.data.CommentPageData;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.data.DrawPadData;
import cn.com.milera.huawo.gui.activity.ActivityBase;
import cn.com.milera.huawo.interactor.CommentInteractor;
import cn.com.milera.huawo.interactor.DrawingInteractor;
import cn.com.milera.huawo.interactor.callback.DrawingCallback;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.impl.CommentInteractorImpl;
import cn.com.milera.huawo.interactor.impl.DrawingInteractorImpl;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.DrawingResponse;
import cn.com.milera.huawo.presenter.DrawpadPresenter;
import cn.com.milera.huawo.viewmodel.DrawPadView;

public class DrawPadPresenterImpl extends PresenterImplBase implements DrawpadPresenter {

    private static final int AUTO_SAVE_INTERVAL = 60000;

    DrawingInteractor interactor;
    CommentInteractor commentInteractor;

    DrawPadData drawPadData;
    DrawPadView view;

    CountDownTimer autoSaveTimer;

    boolean isUploading = false;
    boolean isTimerLooping = true;

    public DrawPadPresenterImpl(DataManager dataManager, DrawPadView view) {
        setDataManager(dataManager);
        this.view = view;
        // Get data.
        if (getDataManager().hasTemporarySavedDrawing()) {
            // The saved bitmap and its saved pad data are restored together, so the drawing stays
            // tied to the photo and order it was made for.
            view.setBitmap(getDataManager().getSavedBitmap());
            drawPadData = getDataManager().getSavedPhoto();
        }
        else {
            drawPadData = getDataManager().getAppData().getDrawPadData();
            if (drawPadData == null) {
                view.finishThisView();
                // Returning here skips creating and registering both interactors.
                return;
            }
        }
        // A pad without a photo still opens; only setPhoto is skipped.
        if (drawPadData.getPhoto() != null) {
            // Set the photo.
            view.setPhoto(drawPadData.getPhoto());
        }
        interactor = new DrawingInteractorImpl(getDataManager());
        registerInteractor(interactor);
        commentInteractor = new CommentInteractorImpl(getDataManager());
        registerInteractor(commentInteractor);
    }

    @Override
    public void uploadDrawing(String filePath, String comments) {
        // isUploading drops repeat taps until one of the upload callbacks fires.
        if (!isUploading) {
            isUploading = true;
            view.showProgress();
            // Needs pad data with a photo, because the photo id is read here along with the order
            // id.
            interactor.uploadDrawing(drawPadData.getPhoto().getId(),
                    drawPadData.getOrderId(), filePath, comments,
                    new DrawingCallback() {
                        @Override
                        public void onSuccess(DrawingResponse drawing) {
                            isUploading = false;
                            view.hideProgress();
                            // The temporary copy is removed only after the server has the drawing,
                            // so a failed upload keeps it.
                            getDataManager().removeTemporaryBitmap();
                            view.finishThisView();
                        }

                        @Override
                        public void onError(int errorCode, String error, String message) {
                            isUploading = false;
                            view.hideProgress();
                            // An empty server message is replaced by a fixed fallback text before
                            // it is shown.
                            if (TextUtils.isEmpty(message)) {
                                message = "服务器忙，稍后重试";
                            }
                            view.showToastMessage(errorCode, error, message);
                        }
                    }
            );
        }
    }

    @Override
    public void previewDrawing(String filePath) {
        // The preview drawing points at the local file path rather than an uploaded URL and reuses
        // the pad's photo.
        Drawing drawing = new Drawing();
        drawing.setUrl(filePath);
        drawing.setPhoto(drawPadData.getPhoto());
        CommentPageData data = new CommentPageData();
        data.setDrawing(drawing);
        getDataManager().getAppData().setCommentPageData(data);
        view.navigateToPublishPreview();
    }

    @Override
    public void saveDrawingAndReturn() {
        // The view must be an ActivityBase or this cast fails. The screen closes only after the
        // save succeeds; a failure keeps it open and shows the message.
        getDataManager().saveTemporaryBitmap((ActivityBase)view, view.getCurrentBitmap(), drawPadData, new GeneralCallback() {
            @Override
            public void onError(int errorCode, String error, String message) {
                view.showToastMessage(message);
            }

            @Override
            public void onSuccess() {
                view.finishThisView();
            }
        });
    }

    @Override
    public void discardDrawingAndReturn() {
        // Dropping the temporary copy means the next opening of the pad reads its data from app
        // data instead.
        getDataManager().removeTemporaryBitmap();
        view.finishThisView();
    }

    @Override
    public void saveTemporaryBitmap() {
        // Performs the same save as saveDrawingAndReturn, but the screen stays open and success
        // does nothing.
        getDataManager().saveTemporaryBitmap((ActivityBase)view, view.getCurrentBitmap(), drawPadData, new GeneralCallback() {
            @Override
            public void onError(int errorCode, String error, String message) {
                view.showToastMessage(message);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void clearData() {

    }
}
