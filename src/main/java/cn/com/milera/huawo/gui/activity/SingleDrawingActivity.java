/*
 * Hosts a SingleDrawingFragment in its drawing container and hands the bottom menu view to anyone
 * asking through BottomDialogView; with no presenter, getPresenter returns null and
 * resumePresenter does nothing.
 */
package cn.com.milera.huawo.gui.activity;

import android.os.Bundle;
import android.view.View;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.gui.fragments.DrawingListFragment;
import cn.com.milera.huawo.gui.fragments.SingleDrawingFragment;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.viewmodel.BottomDialogView;

public class SingleDrawingActivity extends ActivityBase implements BottomDialogView, DrawingListFragment.OnFragmentInteractionListener{

    View bottomUpMenu;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_single_drawing;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        SingleDrawingFragment fragment = new SingleDrawingFragment();
        // getBottomMenu returns null until initializeView has run this lookup.
        bottomUpMenu = findViewById(R.id.bottom_dialog);
        // commit schedules the add, so the fragment's views may not exist yet when this method
        // returns.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.drawing_fragment, fragment)
                .commit();

    }

    @Override
    protected PresenterBase getPresenter() {
        return null;
    }

    @Override
    protected void resumePresenter() {

    }

    @Override
    public View getBottomMenu() {
        return bottomUpMenu;
    }
}
