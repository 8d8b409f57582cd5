/*
 * Carries two counters, unreadNum and orderingNum, plus a message, with no validation.
 */
package com.milera.huawo.ext.api.entity;

public class OrderBadgeResponse {
    public int unreadNum;
    public String message;
    public int orderingNum;
}
