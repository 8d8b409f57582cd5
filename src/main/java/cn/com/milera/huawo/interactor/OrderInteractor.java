/*
 * Declares order actions: submitting an order for a drawing with its price and size, accepting or
 * rejecting an order by ID, and switching order taking on or off.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.callback.OrderCallback;
import cn.com.milera.huawo.interactor.callback.OrderSignCallback;

public interface OrderInteractor extends InteractorBase {
    void submitOrder(int drawingId, double drawingPrice, int drawingSize, OrderCallback callback);

    void acceptOrder(int orderId, OrderCallback callback);

    void rejectOrder(int orderId, OrderCallback callback);

    void toggleOrderSwitch(boolean enabled, GeneralCallback callback);

    /**
     * Takes a payType code and reports through OrderSignCallback, not OrderCallback.
     */
    void payOrder(int orderId, int payType, OrderSignCallback callback);
}
