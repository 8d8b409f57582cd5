/*
 * Presenter for the accepted-order screen that adds nothing to BasePresenter beyond binding it to
 * SubOrdersAcceptYuehuaView.
 */
package com.milera.huawo.module.orders.sub.acceptyuehua;

import com.milera.app.BasePresenter;

/**
 * 被约画的 presenter
 */
public class SubOrdersAcceptYuehuaPresenter extends BasePresenter<SubOrdersAcceptYuehuaView> {

    public SubOrdersAcceptYuehuaPresenter(SubOrdersAcceptYuehuaView view) {
        super(view);
    }
}
