/*
 * Drawing list whose presenter is a SingleDrawingViewPresenterImpl, built once from the
 * application context cast to DataManager, with this fragment as its view.
 */
package cn.com.milera.huawo.gui.fragments;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.impl.SingleDrawingViewPresenterImpl;

public class SingleDrawingFragment extends DrawingListFragment {

    @Override
    protected void refreshPresenter() {
        if (presenter == null) {
            presenter = new SingleDrawingViewPresenterImpl(
                    (DataManager)getActivity().getApplicationContext(),
                    this);
        }
    }
}
