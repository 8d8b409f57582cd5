/*
 * Holds the amount of a withdrawal request as an int, which stays zero until setWithdrawAmount is
 * called.
 */
package cn.com.milera.huawo.data;

import cn.com.milera.huawo.model.RequestBaseObj;

public class WithdrawData extends RequestBaseObj {
    int withdrawAmount;

    public WithdrawData() {
    }


    public int getWithdrawAmount() {
        return withdrawAmount;
    }


    public void setWithdrawAmount(int withdrawAmount) {
        this.withdrawAmount = withdrawAmount;
    }
}
