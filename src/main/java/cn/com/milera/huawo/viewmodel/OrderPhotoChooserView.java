/*
 * Photo chooser for orders that adds navigation to photo capture and to payment.
 */
package cn.com.milera.huawo.viewmodel;

public interface OrderPhotoChooserView extends PhotoChooserView {
    void navigateToTakePhoto();

    void navigateToPayment();
}
