/*
 * Declares main screen navigation, new drawings or selfies, and the continue or delete actions for
 * a saved drawing.
 */
package cn.com.milera.huawo.presenter;

public interface MainPresenter extends PresenterBase {
    void showHome();
    void showMe();
    void takeSelfie();
    void startNewDraw();
    void clickOnNotification();
    void continueDrawSavedDrawing();
    void deleteSavedDrawing();
}
