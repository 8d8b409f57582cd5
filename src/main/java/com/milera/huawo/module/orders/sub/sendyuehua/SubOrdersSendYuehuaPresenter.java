/*
 * Hands its SubOrdersSendYuehuaView to BasePresenter and adds no behavior of its own.
 */
package com.milera.huawo.module.orders.sub.sendyuehua;

import com.milera.app.BasePresenter;

public class SubOrdersSendYuehuaPresenter extends BasePresenter<SubOrdersSendYuehuaView> {

    public SubOrdersSendYuehuaPresenter(SubOrdersSendYuehuaView view) {
        super(view);
    }

}
