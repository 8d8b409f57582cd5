/*
 * Adds choosing a Photo to draw to the photo chooser actions.
 */
package cn.com.milera.huawo.presenter;

import cn.com.milera.huawo.model.Photo;

public interface OrderPhotoChooserPresenter extends PhotoChooserPresenter {
    void choosePhotoToDraw(Photo photo);
}
