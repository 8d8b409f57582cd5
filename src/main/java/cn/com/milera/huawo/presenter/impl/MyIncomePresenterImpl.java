/*
 * Serves the income page. refreshViews fetches the user's income through a registered
 * IncomeInteractor, shows the available and total balances, and keeps the response.
 * clickOnApplyWithdraw reads that stored response, so it does nothing until a refresh has
 * succeeded. For the details and monthly summary pages, IncomeOperator builds URLs from the
 * current user's id, and the view receives each URL with a JSON string of headers carrying the
 * bearer token.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.data.WithdrawData;
import cn.com.milera.huawo.interactor.IncomeInteractor;
import cn.com.milera.huawo.interactor.callback.IncomeCallBack;
import cn.com.milera.huawo.interactor.impl.IncomeResponseInteractor;
import cn.com.milera.huawo.internet.IncomeOperator;
import cn.com.milera.huawo.model.IncomeResponse;
import cn.com.milera.huawo.presenter.MyIncomePresenter;
import com.milera.huawo.ext.SimpleGson;
import cn.com.milera.huawo.viewmodel.MyIncomeView;

import java.util.HashMap;
import java.util.Map;

/**
 * Income presenter serves for Income page.
 */
public class MyIncomePresenterImpl extends PresenterImplBase implements MyIncomePresenter {

    IncomeInteractor incomeInteractor;
    MyIncomeView view;
    /**
     * Last successful income response; null until refreshViews succeeds, and left unchanged by a
     * failed refresh.
     */
    IncomeResponse incomeResponse;

    public MyIncomePresenterImpl(DataManager dataManager, MyIncomeView myIncomeView){
        setDataManager(dataManager);
        this.view = myIncomeView;
        this.incomeInteractor = new IncomeResponseInteractor(getDataManager());
        this.registerInteractor(this.incomeInteractor);
    }

    /**
     * Builds a one-entry header map, with Authorization set to "Bearer " plus the stored token,
     * serializes it with SimpleGson and hands the JSON to the view with the details URL;
     * clickOnMonthlySummary does the same for its summary URL.
     */
    @Override
    public void clickOnMyIncomeDetails() {
        Map<String, String> headers = new HashMap<>();
        String bearer = "Bearer " + getDataManager().getAppData().getToken();
        headers.put("Authorization", bearer);
        String extraHeaders = SimpleGson.getSimpleGson().toJson(headers);
        String incomeListUrl = IncomeOperator.getIncomeListURL(getDataManager().getAppData().getCurrentUser().getId());
        this.view.navigateToMyIncomeDetails(incomeListUrl, extraHeaders);
    }


    @Override
    public void clickOnApplyWithdraw() {
        if(this.incomeResponse != null){
            WithdrawData withdrawData = new WithdrawData();
            // The withdraw amount is the available balance, not the total, and is placed in app
            // data for the withdraw page.
            withdrawData.setWithdrawAmount(IncomeResponse.getBalanceAvailable(incomeResponse));
            getDataManager().getAppData().setWithdrawData(withdrawData);
            this.view.navigateToWithdraw();
        }
    }

    @Override
    public void clickOnMonthlySummary() {
        Map<String, String> headers = new HashMap<>();
        String bearer = "Bearer " + getDataManager().getAppData().getToken();
        headers.put("Authorization", bearer);
        String extraHeaders = SimpleGson.getSimpleGson().toJson(headers);
        String incomeSummaryUrl = IncomeOperator.getIncomeMonthlySummaryURL(getDataManager().getAppData().getCurrentUser().getId());
        view.navigateToMonthlySummary(incomeSummaryUrl, extraHeaders);
    }

    @Override
    public void refreshViews() {
        this.incomeInteractor.getMyIncome(new IncomeCallBack() {
            @Override
            public void onSuccess(IncomeResponse incomeResponse) {
                view.setWithdrawalMoney(IncomeResponse.getBalanceAvailable(incomeResponse));
                view.setMyBalance(IncomeResponse.getBalanceTotal(incomeResponse));
                MyIncomePresenterImpl.this.incomeResponse = incomeResponse;
            }

            @Override
            public void onError(int errorCode, String errorTitle, String errorMessage) {
                view.showToastMessage(errorCode, errorTitle, errorMessage);
            }
        });

    }

    @Override
    public void clearData() {

    }
}
