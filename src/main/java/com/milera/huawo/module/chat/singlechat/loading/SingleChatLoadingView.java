/*
 * Lets the loading presenter read the target id, drive the spinner and hand over the fetched user.
 */
package com.milera.huawo.module.chat.singlechat.loading;

import com.milera.app.BaseView;
import com.milera.huawo.ext.api.entity.User;

public interface SingleChatLoadingView extends BaseView {

    boolean dispatchBack();

    int getTargetUserId();

    void showRefresh();

    void hideRefresh();

    void startChat(User user);

}
