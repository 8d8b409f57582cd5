/*
 * Builds the node list for the level the view shows by walking CityManager's tree along the view's
 * index path. It turns a tap into either a deeper level or a final pick. mCityManager is assigned
 * in onInitBackground, and every lookup needs it. Back and item taps run through runAfterInit and
 * share one event tag. They act only when the view is still present and mark returns true.
 */
package com.milera.huawo.module.citypicker;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;
import com.milera.huawo.data.CityManager;

import java.util.ArrayList;
import java.util.List;

public class CityPickerPresenter extends BasePresenter<CityPickerView> {

    /**
     * Null until onInitBackground runs. getNotes dereferences it with no check.
     */
    private CityManager mCityManager;

    public CityPickerPresenter(CityPickerView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mCityManager = CityManager.getInstance();
    }

    @Override
    public void onPrepared() {
        CityPickerView view = getView();
        if (view != null) {
            view.showCities(getNotes());
        }
    }

    /**
     * Walks from the root list, taking subNodes of the node at each index. For the path [2, 0], it
     * returns getAll().get(2).subNodes.get(0).subNodes. It returns null once the view is gone.
     */
    private List<CityManager.Node> getNotes() {
        CityPickerView view = getView();
        if (view == null) {
            return null;
        }

        ArrayList<Integer> indexs = view.getCityIndexs();
        if (indexs == null || indexs.size() <= 0) {
            return mCityManager.getAll();
        }

        List<CityManager.Node> notes = mCityManager.getAll();
        for (Integer index : indexs) {
            notes = notes.get(index).subNodes;
        }

        return notes;
    }

    /**
     * One tag is shared by back and item clicks, so both go through the same mark check.
     */
    private final EventTag mEventClick = EventTag.newTag();

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CityPickerView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

    public void onItemClick(final int index) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CityPickerView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    dispatchItemClick(index);
                }
            }
        });
    }

    /**
     * Rebuilds the current level's list from the path instead of using the adapter's list, so the
     * index refers to the same nodes the view shows.
     */
    private boolean dispatchItemClick(int index) {
        CityPickerView view = getView();
        if (view == null) {
            return false;
        }

        List<CityManager.Node> nodes = getNotes();
        if (nodes == null) {
            return false;
        }

        CityManager.Node item = nodes.get(index);
        if (item.hasSubNodes()) {
            // Works on a copy so that this level's stored path stays as it is. For example, the
            // path [1] with a tap at 3 gives [1, 3] for the child level.
            ArrayList<Integer> indexs = appendIndexWithCopy(view.getCityIndexs(), index);
            view.startSubCity(indexs);
            return true;
        } else {
            view.finishWithSelect(getNotes().get(index).name);
            return true;
        }
    }

    /**
     * A null path and an empty path both start a new list holding only the tapped index.
     */
    private ArrayList<Integer> appendIndexWithCopy(ArrayList<Integer> indexs, int index) {
        ArrayList<Integer> indexsCopy;
        if (indexs == null || indexs.size() <= 0) {
            indexsCopy = new ArrayList<>();
        } else {
            indexsCopy = new ArrayList<>(indexs);
        }
        indexsCopy.add(index);
        return indexsCopy;
    }

}
