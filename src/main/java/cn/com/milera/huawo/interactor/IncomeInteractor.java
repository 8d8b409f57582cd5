/*
 * Declares one income query that takes nothing but its IncomeCallBack.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.IncomeCallBack;

public interface IncomeInteractor extends InteractorBase {
    void getMyIncome(IncomeCallBack callback);
}
