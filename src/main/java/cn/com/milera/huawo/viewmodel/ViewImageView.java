/*
 * Single image screen with a bottom menu: it receives a Drawing with an int position, saves an
 * image by path, and offers sharing, the drawing pad and the user.
 */
package cn.com.milera.huawo.viewmodel;

import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.User;

public interface ViewImageView extends ViewModelBase, BottomDialogView {
    void saveImage(String imagePath);

    void showMoreOptions();

    void refreshView();

    /**
     * The position is passed with the Drawing in the same call.
     */
    void setDrawing(Drawing drawing, int position);

    void navigateToDrawPad();

    void navigateToUser();

    void shareDrawing(Drawing drawing);

    void setUser(User user);
}
