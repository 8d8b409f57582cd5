/*
 * Declares the three entry points of an income screen.
 */
package cn.com.milera.huawo.presenter;

public interface MyIncomePresenter extends PresenterBase {
    void clickOnApplyWithdraw();

    void clickOnMonthlySummary();

    void clickOnMyIncomeDetails();
}
