/*
 * Wraps one OrdersRewardOfferedAccept with a message; validation throws with code -1 only when it
 * is null and checks none of its fields.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.ext.api.Validator;

public class OrdersRewardOfferedAcceptResponse implements Validator {
    public OrdersRewardOfferedAccept ordersRewardAccepted;
    public String message;
    
    @Override
    public void validateOrThrow() throws ValidateException {
        if (ordersRewardAccepted == null) {
            throw new ValidateException(-1, "ordersRewardAccepted is null");
        }
    }
}
