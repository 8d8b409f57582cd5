/*
 * Lets the user pick a random photo to draw: refreshPhoto loads photos as Drawing items, clicks
 * preview a photo or reopen the chooser, reportPhoto flags a photo, and confirmPhoto hands the
 * chosen photo to the drawing pad through the shared app data. OrderPhotoChooserPresenterImpl
 * reuses this view handling and interactor but swaps the photo source.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.data.DrawPadData;
import cn.com.milera.huawo.interactor.DrawingInteractor;
import cn.com.milera.huawo.interactor.callback.DrawingListCallback;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.impl.DrawingInteractorImpl;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.DrawingListResponse;
import cn.com.milera.huawo.presenter.PhotoChooserPresenter;
import cn.com.milera.huawo.viewmodel.PhotoChooserView;

import java.util.ArrayList;

public class PhotoChooserPresenterImpl extends PresenterImplBase implements PhotoChooserPresenter {

    PhotoChooserView view;
    DrawingInteractor interactor;

    public PhotoChooserPresenterImpl(DataManager dataManager, PhotoChooserView view) {
        setDataManager(dataManager);
        this.view = view;
        interactor = new DrawingInteractorImpl(getDataManager());
        registerInteractor(interactor);
    }

    @Override
    public void clickOnPhoto(Drawing drawing) {
        // Items without a photo are not previewed.
        if (drawing.getPhoto() != null) {
            view.showPreview(drawing);
        }
    }

    @Override
    public void clickOnReChoose() {
        view.showChooser();
    }

    @Override
    public void refreshPhoto() {
        view.showProgress();
        interactor.getRandomPhotos(new DrawingListCallback() {
            @Override
            public void onSuccess(DrawingListResponse drawingListResponse) {
                view.hideProgress();
                // The cast requires the result array to be an ArrayList at runtime; the chooser
                // opens only after the list is set.
                view.setPhotos((ArrayList<Drawing>)drawingListResponse.getResultArray());
                view.showChooser();
            }

            @Override
            public void onError(int responseCode, String data, String msg) {
                view.hideProgress();
                view.showToastMessage(responseCode, data, msg);
            }
        });
    }

    @Override
    public void reportPhoto(Drawing photo) {
        view.showProgress();
        // Reports by photo id, not drawing id; success shows a fixed confirmation toast.
        interactor.reportPhoto(photo.getPhotoId(), new GeneralCallback() {
            @Override
            public void onError(int responseCode, String data, String msg) {
                view.showToastMessage(responseCode, data, msg);
                view.hideProgress();
            }

            @Override
            public void onSuccess() {
                view.showToastMessage("举报成功");
                view.hideProgress();

            }
        });

    }

    @Override
    public void confirmPhoto(Drawing photo) {
        // The drawing pad gets a new DrawPadData holding only the photo, so no order id is
        // attached here.
        DrawPadData drawPadData = new DrawPadData();
        drawPadData.setPhoto(photo.getPhoto());
        getDataManager().getAppData().setDrawPadData(drawPadData);
        view.navigateToDrawPad();
    }

    @Override
    public void clearData() {

    }

    @Override
    public void refreshViews() {

    }
}
