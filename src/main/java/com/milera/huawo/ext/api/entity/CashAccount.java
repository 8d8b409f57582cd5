/*
 * Plain data holder for one payout account: owner uid, type, payee name and account, plus
 * timestamps.
 */
package com.milera.huawo.ext.api.entity;

import java.util.Date;

public class CashAccount {
    public boolean flag;
    public int uid;
    public int type;
    public String payee_Account;
    public String payee;
    public Date updatedAt;
    public int id;
    public Date createdAt;
}
