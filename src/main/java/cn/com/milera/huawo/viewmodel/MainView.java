/*
 * Main screen contract that combines ViewModelBase with a bottom-menu View. It adds a user setter
 * and hooks to show or open the app's sections.
 */
package cn.com.milera.huawo.viewmodel;

import cn.com.milera.huawo.model.User;

public interface MainView extends ViewModelBase, BottomDialogView {
    void setUser(User user);

    void navigateToSearch();

    void navigateToNotification();

    void showHome();

    void showDetectedSavedPhoto();

    void showProfile();

    void navigateToDraw();

    void navigateToSelfie();

    void navigateToMore();

    void showPublisher();
}
