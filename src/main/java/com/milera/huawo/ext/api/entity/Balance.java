/*
 * Plain data holder for a user's balance figures and timestamps; it has no methods, so callers
 * read the public fields directly.
 */
package com.milera.huawo.ext.api.entity;

import java.util.Date;

public class Balance {
    public boolean flag;
    public int UserId;
    public int balanceIncome;
    public int balanceAvailable;
    public int balanceTotal;
    public Date updatedAt;
    public int id;
    public Date createdAt;
}
