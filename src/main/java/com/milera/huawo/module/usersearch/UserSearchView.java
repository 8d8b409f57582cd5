/*
 * Lets the presenter read the search text, start a search, and navigate back.
 */
package com.milera.huawo.module.usersearch;

import android.support.annotation.Nullable;

import com.milera.app.BaseView;

public interface UserSearchView extends BaseView {

    boolean dispatchBack();

    void startSearch(@Nullable String key);

    String getSearchText();

}
