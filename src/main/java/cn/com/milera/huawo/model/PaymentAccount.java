/*
 * A payee record that is read from the server and also sent back to it: a name, an account, the
 * account type and the id of the owning user.
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

/**
 * An account that withdrawals are paid to; type 1 is Alipay.
 */
public class PaymentAccount extends RequestBaseObj {
    @SerializedName("payee")
    String payee;

    /**
     * The JSON key is payee_Account here but payeeAccount in Withdraw, so moving an account into a
     * withdrawal has to go field by field.
     */
    @SerializedName("payee_Account")
    String payeeAccount;

    @SerializedName("type")
    int type;

    @SerializedName("uid")
    int userId;

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getPayeeAccount() {
        return payeeAccount;
    }

    public void setPayeeAccount(String payeeAccount) {
        this.payeeAccount = payeeAccount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The user id can be set but not read, because it has no getter.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }
}
