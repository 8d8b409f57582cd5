/*
 * Declares a paged user list with refresh, opening a user, and follow or unfollow.
 */
package cn.com.milera.huawo.presenter;

import cn.com.milera.huawo.model.User;

public interface UserListPresenter extends PresenterBase {
    void refresh();
    void loadMoreUsers();

    void clickOnUser(User user);
    void followUser(User user);
    void unfollowUser(User user);
}
