/*
 * Declares what ProfilePresenter calls on its screen: named launch extras, the header for the
 * session user, and the loaded profile.
 */
package com.milera.huawo.ext.profile;

import com.milera.app.BaseView;

public interface ProfileView extends BaseView {

    Object getExtraParam(String name);

    void showProfileHeader(int sessionUserId);

    void showProfile(ProfilePresenter.UserCache userCache);

    void showDrawing();

    void showLike();

    void showPhoto();

}
