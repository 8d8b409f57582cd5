/*
 * Calls the presenter makes on the edit screen: show or read the payee name and account, open the
 * field pickers, toggle the blocking dialog, navigate back and close.
 */
package com.milera.huawo.module.cashaccountedit;

import com.milera.app.BaseView;

public interface CashAccountEditView extends BaseView {

    boolean dispatchBack();

    void showAccountInfo(String accountUsername, String accountId);

    void showLoadingDialog(String message);

    void hideLoadingDialog();

    void finishView();

    void startAccountUsernameEdit(String accountUsername);

    void startAccountIdEdit(String accountId);

    String getAccountUsernameInput();

    String getAccountIdInput();
}
