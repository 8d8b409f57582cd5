/*
 * Wraps an OrderSpare under ordersReward; validation throws with code -1 only when it is null and
 * checks none of its fields.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.ext.api.Validator;

public class OrderSpareResponse implements Validator {
    public OrderSpare ordersReward;
    public String message;

    @Override
    public void validateOrThrow() throws ValidateException {
        if (ordersReward == null) {
            throw new ValidateException(-1, "order is null");
        }
    }
}
