/*
 * Profile-entry callbacks that receive the User, trigger a photo capture, and open the name or
 * location input screens.
 */
package cn.com.milera.huawo.viewmodel;

import cn.com.milera.huawo.model.User;

public interface InputUserInfoView extends ViewModelBase {
    void setUser(User user);

    void takePhoto();

    void navigateToUserName();

    void navigateToLocation();
}
