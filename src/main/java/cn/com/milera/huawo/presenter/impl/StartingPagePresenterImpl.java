/*
 * Runs the splash screen: loadData asks the data manager to load its data, then starts a
 * one-second countdown. When the countdown ends, the view is sent home if the app data reports a
 * logged-in user, and to login otherwise.
 */
package cn.com.milera.huawo.presenter.impl;

import android.os.CountDownTimer;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.ConfigurationInteractor;
import cn.com.milera.huawo.interactor.impl.ConfigurationInteractorImpl;
import cn.com.milera.huawo.presenter.StartingPagePresenter;
import cn.com.milera.huawo.viewmodel.StartingPageView;

public class StartingPagePresenterImpl extends PresenterImplBase implements StartingPagePresenter {
    StartingPageView view;
    ConfigurationInteractor configurationInteractor;

    public StartingPagePresenterImpl(DataManager dataManager, StartingPageView view) {
        setDataManager(dataManager);
        this.view = view;
        configurationInteractor = new ConfigurationInteractorImpl(getDataManager());
        registerInteractor(configurationInteractor);
    }

    @Override
    public void loadData() {
        getDataManager().loadData();
        loadPage();
    }

    private void loadPage() {
        // 1000 ms in total with 500 ms ticks; the ticks do nothing. Login state is checked when
        // the timer finishes, not when loadData is called.
        CountDownTimer countDownTimer = new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (getDataManager().getAppData().isLoggedIn()) {
                    view.navigateToHome();
                } else {
                    view.navigateToLogin();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void clearData() {

    }
}
