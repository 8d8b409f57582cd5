package cn.com.milera.huawo.data;

import cn.com.milera.huawo.model.RequestBaseObj;
import cn.com.milera.huawo.model.User;

/**
 * The user whose profile is shown, and the title of the page it was opened from.
 */
public class ProfilePageData extends RequestBaseObj {
    User currentUser;
    String previousPage;

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public String getPreviousPage() {
        return previousPage;
    }

    public void setPreviousPage(String previousPage) {
        this.previousPage = previousPage;
    }
}
