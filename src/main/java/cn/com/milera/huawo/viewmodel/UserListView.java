/*
 * User list callbacks: a title name, the current user, replacing, appending or clearing the list,
 * refreshing, and opening a user.
 */
package cn.com.milera.huawo.viewmodel;

import cn.com.milera.huawo.model.User;

import java.util.ArrayList;

public interface UserListView extends ViewModelBase {
    void setName(String name);

    void setMyself(User user);

    void setUserList(ArrayList<User> arrayList);

    void addUserList(ArrayList<User> arrayList);

    /**
     * The User to open is passed in directly.
     */
    void navigateToUser(User userInfo);

    void refresh();

    void clearUserList();
}
