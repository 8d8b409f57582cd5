/*
 * User search callbacks: push results, refresh, handle contacts, show or hide the import button,
 * and open a profile.
 */
package cn.com.milera.huawo.viewmodel;

import cn.com.milera.huawo.model.User;

import java.util.ArrayList;

public interface SearchView extends ViewModelBase {
    void setSearchedUsers(ArrayList<User> arrayList);

    void refresh();

    /**
     * Returns void, so any contact data must come back by another route.
     */
    void getContactList();

    void showImportButton();

    void hideImportButton();

    void navigateToUserProfile();
}
