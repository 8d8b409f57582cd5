/*
 * Handles taking and uploading a selfie: takePicture and confirmPicture only pass through to the
 * view, and uploadPhoto sends the file at the given path through a drawing interactor while the
 * view shows progress. A successful upload closes the view; a failure shows the error and leaves
 * the view open.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.DrawingInteractor;
import cn.com.milera.huawo.interactor.callback.PhotoCallback;
import cn.com.milera.huawo.interactor.impl.DrawingInteractorImpl;
import cn.com.milera.huawo.model.PhotoResponse;
import cn.com.milera.huawo.presenter.SelfieTakePresenter;
import cn.com.milera.huawo.viewmodel.SelfieTakeView;

public class SelfieTakePresenterImpl extends PresenterImplBase implements SelfieTakePresenter {

    SelfieTakeView view;
    DrawingInteractor interactor;
    boolean isUploading = false;

    public SelfieTakePresenterImpl(DataManager dataManager, SelfieTakeView view){
        setDataManager(dataManager);
        this.view = view;
        interactor = new DrawingInteractorImpl(getDataManager());
        registerInteractor(interactor);
    }

    @Override
    public void takePicture() {
        view.takePicture();
    }

    @Override
    public void confirmPicture(String filePath) {
        view.confirmPicture(filePath);
    }

    @Override
    public void uploadPhoto(String photoPath, String description) {
        // A null path or an upload already in progress ends the call before anything is shown.
        if (photoPath == null || isUploading) return;
        isUploading = true;
        view.showProgress();
        interactor.uploadPhoto(photoPath, new PhotoCallback(){

            @Override
            public void onSuccess(PhotoResponse photoResponse) {
                isUploading = false;
                view.hideProgress();
                // Progress is hidden before the view is closed.
                view.finishThisView();
            }

            @Override
            public void onError(int code, String title, String message) {
                // isUploading is cleared on error so a later call can try the upload again.
                view.showToastMessage(code, title, message);
                view.hideProgress();
                isUploading = false;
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
