/*
 * Declares user search by name, follow and unfollow, and importing a contact list for matching.
 */
package cn.com.milera.huawo.presenter;

import cn.com.milera.huawo.model.ContactList;
import cn.com.milera.huawo.model.User;

public interface SearchPresenter extends PresenterBase {
    void search(String name);
    void clickOnUser(User user);
    void followUser(User user);
    void unfollowUser(User user);

    void importContactList(ContactList contactList);
}
