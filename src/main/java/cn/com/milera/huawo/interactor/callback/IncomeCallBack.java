/*
 * Success callback that receives an income response; errors come through the inherited onError.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.IncomeResponse;

public interface IncomeCallBack extends Callback {

    void onSuccess(IncomeResponse resp);

}
