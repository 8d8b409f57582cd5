/*
 * Plain data holder for an order: amount, status, order number, photo, drawing, sender and artist
 * ids, and payment, expiry and other timestamps.
 */
package com.milera.huawo.ext.api.entity;

import java.util.Date;

public class OrderYuehua {
    public int flag;
    public Date updatedAt;
    public int amount;
    public int photoId;
    public int id;
    public int drawingId;
    public String orderNo;
    public Date createdAt;
    public Date expire;
    public Date payAt;
    public int fromId;
    public int status;
    public int artistId;
}
