/*
 * Lets the presenter ask the activity to perform its real back navigation.
 */
package com.milera.huawo.module.userfollowing;

import com.milera.app.BaseView;

public interface UserFollowingView extends BaseView {

    boolean dispatchBack();

}
