/*
 * Screen contract: show the first order list and perform back navigation.
 */
package com.milera.huawo.module.orders;

import com.milera.app.BaseView;

public interface OrdersView extends BaseView {

    void showSubOrdersSendYuehua();

    boolean dispatchBack();

}
