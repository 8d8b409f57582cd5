/*
 * Describes which user list to show: the user whose list it is, and the list type.
 */
package cn.com.milera.huawo.data;

import cn.com.milera.huawo.model.RequestBaseObj;
import cn.com.milera.huawo.model.User;

public class UserListData extends RequestBaseObj {
    User listUser;

    /**
     * userType is meant to hold one of these constants, but the setter accepts any int. The field
     * defaults to 0, which equals USER_TYPE_FOLLOWERS.
     */
    public static final int USER_TYPE_FOLLOWERS = 0;
    public static final int USER_TYPE_FOLLOWING = 1;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    int userType;

    public User getListUser() {
        return listUser;
    }

    public void setListUser(User listUser) {
        this.listUser = listUser;
    }


}
