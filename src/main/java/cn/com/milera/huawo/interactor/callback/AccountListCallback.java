/*
 * Typed success callback that receives the parsed payment-accounts response; failures arrive
 * through the inherited onError.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.PaymentAccountsResponse;

public interface AccountListCallback extends Callback {

    void onSuccess(PaymentAccountsResponse resp);

}
