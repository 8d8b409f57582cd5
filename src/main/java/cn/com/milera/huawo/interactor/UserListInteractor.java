/*
 * Declares user-list queries: recommended users by page, size and type or by cursor, search by
 * nickname, and importing a ContactList.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.UserListCallback;
import cn.com.milera.huawo.model.ContactList;

public interface UserListInteractor extends InteractorBase {
    void getRecommendedUserList(int page, int size, String type, UserListCallback callback);

    void getRecommendedUserList(String cursor, UserListCallback callback);

    void searchUserList(String nickName, UserListCallback callback);

    /**
     * Like the queries, it reports through UserListCallback.
     */
    void importContactList(ContactList contactList, UserListCallback callback);
}
