/*
 * Declares drawing pad actions: keeping a temporary bitmap, leaving with or without saving,
 * previewing and uploading with a title.
 */
package cn.com.milera.huawo.presenter;

public interface DrawpadPresenter extends PresenterBase {
    void saveTemporaryBitmap();

    void discardDrawingAndReturn();
    void saveDrawingAndReturn();
    void uploadDrawing(String title, String description);
    void previewDrawing(String title);
}
