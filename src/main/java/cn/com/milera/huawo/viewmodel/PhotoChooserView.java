/*
 * Photo picker callbacks: show the chooser, preview one Drawing, load the photos, and open the
 * drawing pad.
 */
package cn.com.milera.huawo.viewmodel;

import cn.com.milera.huawo.model.Drawing;

import java.util.ArrayList;

public interface PhotoChooserView extends ViewModelBase {
    void showChooser();

    void showPreview(Drawing drawing);

    /**
     * The photos are typed as Drawing, not Photo.
     */
    void setPhotos(ArrayList<Drawing> photos);

    void navigateToDrawPad();
}
