/*
 * Declares the per-drawing actions shared by drawing lists and profile tabs. Each action receives
 * the Drawing or User it targets. Most actions come in pairs for the two images of a drawing:
 * delete, save and report exist separately for the photo and the paint. savePhotoAndDrawing covers
 * both images at once.
 */
package cn.com.milera.huawo.presenter;

import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.User;

public interface DrawingPresenter extends PresenterBase {
    void shareDrawing(Drawing drawing);
    void deleteDrawingPhoto(Drawing drawing);
    void deleteDrawingPaint(Drawing drawing);
    void saveDrawingPhoto(Drawing drawing);
    void saveDrawingPaint(Drawing drawing);
    void savePhotoAndDrawing(Drawing drawing);
    void reportDrawingPaint(Drawing drawing);
    void reportDrawingPhoto(Drawing drawing);
    void clickOnDrawingPhoto(Drawing drawing);
    void clickOnDrawingPaint(Drawing drawing);
    void clickOnMore(Drawing drawing);

    /**
     * These actions act on a user or on the social side of a drawing rather than on its images.
     */
    void clickOnUser(User user);
    void followUser(User user);
    void unfollowUser(User user);
    void clickOnLikeDrawings(Drawing drawing);
    void clickOnComment(Drawing drawing);
    void clickOnToDraw(Drawing drawing);
}
