/*
 * Lets the presenter ask the activity to perform its real back navigation.
 */
package com.milera.huawo.module.userfollower;

import com.milera.app.BaseView;

public interface UserFollowerView extends BaseView {

    boolean dispatchBack();

}
