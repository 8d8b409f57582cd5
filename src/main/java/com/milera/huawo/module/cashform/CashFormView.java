/*
 * Contract the presenter drives: the view reports the entered amount in cents and shows balance,
 * payee account, loading state and navigation.
 */
package com.milera.huawo.module.cashform;

import com.milera.app.BaseView;

public interface CashFormView extends BaseView {

    boolean dispatchBack();

    void showCash(int cashAvailable);

    void openAccountEditView();

    void showAccountInfo(String accountUsername, String accountId);

    void hideAccountInfo();

    int getCashInput();

    void showLoadingDialog(String message);

    void hideLoadingDialog();

    void finishView();

}
