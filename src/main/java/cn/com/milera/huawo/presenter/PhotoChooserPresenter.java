/*
 * Declares photo chooser actions. Each takes a Drawing except refresh and re-choose.
 */
package cn.com.milera.huawo.presenter;

import cn.com.milera.huawo.model.Drawing;

public interface PhotoChooserPresenter extends PresenterBase {
    void refreshPhoto();

    void reportPhoto(Drawing photo);

    void clickOnPhoto(Drawing photo);

    void confirmPhoto(Drawing photo);

    void clickOnReChoose();
}
