/*
 * Response body holding the list of payment accounts under "accounts". The list is null when the
 * key is missing.
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentAccountsResponse extends ResponseBase {
    @SerializedName("accounts")
    ArrayList<PaymentAccount> accounts;

    public ArrayList<PaymentAccount> getAccounts() {
        return accounts;
    }

    public void setAccounts(ArrayList<PaymentAccount> accounts) {
        this.accounts = accounts;
    }
}
