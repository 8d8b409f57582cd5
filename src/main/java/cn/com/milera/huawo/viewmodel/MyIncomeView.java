/*
 * Income screen callbacks: balance and withdrawal figures arrive as ints, instruction text as a
 * String, plus navigation to withdrawal and detail screens.
 */
package cn.com.milera.huawo.viewmodel;

public interface MyIncomeView extends ViewModelBase {

    void setMyBalance(int myBalance);

    void setWithdrawalMoney(int withdrawalMoney);

    void setInstructionText(String text);

    void navigateToWithdraw();

    void navigateToMyIncomeDetails(String type, String title);

    /**
     * Both date bounds are passed as already formatted strings, not as date objects.
     */
    void navigateToMonthlySummary(String startDateString, String endDateString);

}
