/*
 * Lets SingleChatPresenter trigger the activity's real back navigation.
 */
package com.milera.huawo.module.chat.singlechat;

import com.milera.app.BaseView;

public interface SingleChatView extends BaseView {

    boolean dispatchBack();

}
