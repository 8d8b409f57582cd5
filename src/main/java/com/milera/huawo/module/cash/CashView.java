/*
 * Contract the cash presenter uses to drive the screen: closing it, showing the balance and
 * minimum amounts, and opening the detail page or the cash form.
 */
package com.milera.huawo.module.cash;

import com.milera.app.BaseView;
import com.milera.huawo.ext.api.entity.Balance;

import java.util.Map;

public interface CashView extends BaseView {
    boolean dispatchBack();

    void showBalance(Balance balance);

    void openBalanceDetailView(String url, Map<String, String> headers);

    void showMinCash(int minCashBalance);

    void openCashFormView();
}
