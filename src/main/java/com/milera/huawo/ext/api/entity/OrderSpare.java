/*
 * Plain data holder for a reward order: money, status fields, the drawing, photo and two user ids
 * involved, and expiry plus timestamps.
 */
package com.milera.huawo.ext.api.entity;

import java.util.Date;

public class OrderSpare {
    public boolean flag;
    public int money;
    public int exStatus;
    public int progress;
    public Date updatedAt;
    public int DrawingId;
    public int userFrom;
    public int userTo;
    public Date createdAt;
    public int id;
    public int PhotoId;
    public Date expire;
}
