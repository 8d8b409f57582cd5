/*
 * Ties a presenter's lifecycle to the fragment's. On stop the presenter saves data and cancels
 * background work, on destroy the work is cancelled again, and on resume the presenter refreshes
 * its views. Subclasses supply the presenter and may return null to skip all of this. The message
 * and progress helpers forward to the host ActivityBase.
 */
package cn.com.milera.huawo.gui.fragments;

import android.support.v4.app.Fragment;

import cn.com.milera.huawo.gui.activity.ActivityBase;
import cn.com.milera.huawo.presenter.PresenterBase;

public abstract class FragmentBase extends Fragment {


    public abstract PresenterBase getPresenter();

    @Override
    public void onStop() {
        // Data is saved before tasks are cancelled, and both run before super.onStop.
        if (getPresenter() != null) {
            getPresenter().saveData();
            getPresenter().cancelBackgroundTasks();
        }
        super.onStop();

    }

    @Override
    public void onDestroy() {
        if (getPresenter() != null) {
            getPresenter().cancelBackgroundTasks();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPresenter() != null) {
            // Runs after super.onResume, so the presenter refreshes a fragment that is already
            // resumed.
            getPresenter().refreshViews();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Requires the host activity to extend ActivityBase; the cast fails otherwise.
     */
    public void showProgress() {
        ((ActivityBase) getActivity()).showProgress();
    }

    public void hideProgress() {
        ((ActivityBase) getActivity()).hideProgress();
    }

    public void showAlertMessage(String title, String message) {
        ((ActivityBase) getActivity()).showAlertMessage(title, message);
    }

    public void showToastMessage(String message) {
        ((ActivityBase) getActivity()).showToastMessage(message);
    }

    public void showToastMessage(int code, String title, String message) {
        ((ActivityBase) getActivity()).showToastMessage(code, title, message);
    }


}
