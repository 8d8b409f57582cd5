/*
 * Parses an account balance object with three integer figures. The static helpers read two of
 * those figures without risking a null dereference.
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

public class IncomeResponse extends ResponseBase {

    @SerializedName("balance")
    Balance balance;

    public Balance getBalance() {
        return balance;
    }

    public void setBalance(Balance balance) {
        this.balance = balance;
    }

    /**
     * Maps the JSON keys balanceIncome, balanceAvailable and balanceTotal onto int fields. Each
     * field defaults to 0 when its key is absent.
     */
    public static class Balance {
        @SerializedName("balanceIncome")
        int balanceIncome;

        @SerializedName("balanceAvailable")
        int balanceAvailable;

        @SerializedName("balanceTotal")
        int balanceTotal;

        public int getBalanceAvailable() {
            return balanceAvailable;
        }

        public int getBalanceIncome() {
            return balanceIncome;
        }

        public int getBalanceTotal() {
            return balanceTotal;
        }

        public void setBalanceAvailable(int available) {
            balanceAvailable = available;
        }

        public void setBalanceIncome(int income) {
            balanceIncome = income;
        }

        public void setBalanceTotal(int total) {
            balanceTotal = total;
        }
    }

    /**
     * Returns 0 when either the response or its balance is null, so a missing balance looks the
     * same as an empty one. A balance of {balanceAvailable: 150} returns 150.
     */
    public static int getBalanceAvailable(IncomeResponse response) {
        if (response != null && response.getBalance() != null) {
            return response.getBalance().getBalanceAvailable();
        } else {
            return 0;
        }
    }

    /**
     * Follows the same null rules as getBalanceAvailable, but reads balanceTotal.
     */
    public static int getBalanceTotal(IncomeResponse response) {
        if (response != null && response.getBalance() != null) {
            return response.getBalance().getBalanceTotal();
        } else {
            return 0;
        }
    }
}
