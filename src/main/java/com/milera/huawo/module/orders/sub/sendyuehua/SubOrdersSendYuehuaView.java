/*
 * View contract for the orders pager fragment; it adds nothing to BaseView.
 */
package com.milera.huawo.module.orders.sub.sendyuehua;

import com.milera.app.BaseView;

public interface SubOrdersSendYuehuaView extends BaseView {

}
