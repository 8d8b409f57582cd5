/*
 * Photo chooser used when ordering a drawing: it lists the current user's own photos instead of
 * random ones and, on confirm, attaches the chosen photo to the pending payment and moves to
 * payment. Preview, re-choose and the interactor used here come from the parent class.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.data.PaymentData;
import cn.com.milera.huawo.interactor.callback.PhotoListCallback;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.Photo;
import cn.com.milera.huawo.presenter.OrderPhotoChooserPresenter;
import cn.com.milera.huawo.viewmodel.OrderPhotoChooserView;

import java.util.ArrayList;

public class OrderPhotoChooserPresenterImpl extends PhotoChooserPresenterImpl implements
        OrderPhotoChooserPresenter {

    //attributes
    OrderPhotoChooserView view;

    //constructor
    public OrderPhotoChooserPresenterImpl(DataManager dataManager, OrderPhotoChooserView view) {
        super( dataManager,view);
        this.view = view;
    }

    //methods
    @Override
    public void choosePhotoToDraw(Photo photo) {

    }

    @Override
    public void refreshPhoto() {
        view.showProgress();
        interactor.getUserPhotos(getDataManager().getAppData().getCurrentUser().getId(), new PhotoListCallback() {
            @Override
            public void onSuccess(ArrayList<Photo> photos) {
                view.hideProgress();
                // Each photo is wrapped in a Drawing with its photo and photo id set, since the
                // shared chooser view and the parent's click handling work on Drawing; an empty
                // list still opens the chooser.
                ArrayList<Drawing> drawings = new ArrayList<Drawing>();
                for (Photo photo: photos) {
                    Drawing drawing = new Drawing();
                    drawing.setPhoto(photo);
                    drawing.setPhotoId(photo.getId());
                    drawings.add(drawing);
                }
                view.setPhotos(drawings);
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
    public void confirmPhoto(Drawing photo) {
        PaymentData paymentData = getDataManager().getAppData().getPaymentData();
        // Confirm does nothing unless a PaymentData with an ordering user already exists.
        if (paymentData != null && paymentData.getOrderingFromUser() != null) {
            paymentData.setOrderingPhoto(photo.getPhoto());
            getDataManager().getAppData().setPaymentData(paymentData);
            view.navigateToPayment();
        }
    }
}
