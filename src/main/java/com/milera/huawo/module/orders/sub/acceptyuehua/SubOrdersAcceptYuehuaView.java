package com.milera.huawo.module.orders.sub.acceptyuehua;

import com.milera.app.BaseView;

/**
 * 被约画界面
 */
public interface SubOrdersAcceptYuehuaView extends BaseView {
}
