/*
 * The body of a withdrawal request, filled in only through setters, holding the amount, payee,
 * account, account type and user id.
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

/**
 * A withdrawal request; amount in cents.
 */
public class Withdraw extends RequestBaseObj {
    /**
     * A whole number of cents, so 12.50 is set as 1250.
     */
    @SerializedName("amount")
    int amount;

    @SerializedName("payee")
    String payee;

    /**
     * Keyed payeeAccount here but payee_Account in PaymentAccount.
     */
    @SerializedName("payeeAccount")
    String payeeAccount;

    @SerializedName("type")
    int type;

    @SerializedName("uid")
    int userId;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public void setPayeeAccount(String payeeAccount) {
        this.payeeAccount = payeeAccount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
