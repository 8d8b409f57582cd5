/*
 * Declares user operations: fetching and updating a User, following and unfollowing by user ID,
 * and uploading an avatar from a file path. Calls that return a user use UserCallback, and the
 * follow calls use GeneralCallback.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.callback.UserCallback;
import cn.com.milera.huawo.model.User;

public interface UserInteractor extends InteractorBase {
    void getUser(int userId, UserCallback callback);

    void updateUserInfo(User user, UserCallback callback);

    void followUser(int userId, GeneralCallback callback);

    void unFollowUser(int userId, GeneralCallback callback);

    void uploadUserAvatar(String filePath, UserCallback callback);
}
