/*
 * Launch screen whose presenter loads data once and then picks navigateToLogin or navigateToHome.
 * Both destinations are started for a result. A successful sign-in continues to the main screen,
 * and any other outcome, including the main screen finishing, closes this screen too.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.StartingPagePresenter;
import cn.com.milera.huawo.presenter.impl.StartingPagePresenterImpl;
import cn.com.milera.huawo.viewmodel.StartingPageView;

public class StartingPageActivity extends ActivityBase implements StartingPageView {

    private static final int REQUEST_CODE_LOGIN = 1;
    private static final int REQUEST_CODE_MAIN = 2;

    StartingPagePresenter pagePresenter;



    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_starting_page;
    }

    @Override
    public void initializeView(Bundle savedInstance) {

    }

    @Override
    protected PresenterBase getPresenter() {
        return pagePresenter;
    }

    @Override
    protected void resumePresenter() {
        // The null guard makes loadData run only when the presenter is first created, not on every
        // resume.
        if (pagePresenter == null){
            pagePresenter = new StartingPagePresenterImpl((DataManager)getApplicationContext(), this);
            pagePresenter.loadData();
        }
    }

    @Override
    public void navigateToLogin() {
        Log.d("StartingPage", "goto login");
        Intent intent = new Intent(this, SignInActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    @Override
    public void navigateToHome() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivityForResult(intent, REQUEST_CODE_MAIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cases: login returns RESULT_OK → main screen opened; login returns anything else →
        // finish; any return from the main screen (REQUEST_CODE_MAIN) → finish.
        if (requestCode == REQUEST_CODE_LOGIN){
            if (resultCode == RESULT_OK){
                Log.d("StartingPage", "goto home");
                navigateToHome();
            } else {
                finishThisView();
            }
        } else {
            finishThisView();
        }
    }
}
