/*
 * Declares withdrawal actions: submitting an integer amount and moving to add or change an
 * account.
 */
package cn.com.milera.huawo.presenter;

public interface ApplyWithdrawPresenter extends PresenterBase {
    void submitApplication(int withdrawCash);

    void clickOnAddAccount();

    void clickOnChangeAccount();
}
