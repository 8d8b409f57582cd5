/*
 * Response wrapper whose validateOrThrow accepts any reply carrying an ordersRewardOffered payload
 * and throws code -1 otherwise; message is never checked.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.ext.api.Validator;

public class OrdersRewardOfferedResponse implements Validator {

    public String message;
    public OrdersRewardOffered ordersRewardOffered;

    @Override
    public void validateOrThrow() throws ValidateException {
        if (ordersRewardOffered == null) {
            throw new ValidateException(-1, "ordersRewardOffered is null");
        }
    }

}
