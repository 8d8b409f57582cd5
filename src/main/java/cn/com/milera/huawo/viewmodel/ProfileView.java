/*
 * Profile screen with a bottom menu, a user setter, back navigation and the name of the previous
 * page.
 */
package cn.com.milera.huawo.viewmodel;

import cn.com.milera.huawo.model.User;

public interface ProfileView extends ViewModelBase, BottomDialogView {

    void setThisUser(User user);

    void navigateBack();

    void setPreviousPage(String pageName);
}
