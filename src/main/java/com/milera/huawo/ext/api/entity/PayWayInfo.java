/*
 * Plain data holder for a balance, two support flags and order identity.
 */
package com.milera.huawo.ext.api.entity;

public class PayWayInfo {

    public Balance balance;
    public boolean aliPaySupport;
    public boolean weChatSupport;
    public int orderId;
    public int orderType;

}
