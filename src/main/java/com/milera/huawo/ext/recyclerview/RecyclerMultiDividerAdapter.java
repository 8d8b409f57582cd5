/*
 * Adds spacing to the grouped RecyclerView adapter for the multi-divider decoration. Every row
 * gets a fixed 10dp bottom gap, and only the first row also gets a 10dp top gap.
 */
package com.milera.huawo.ext.recyclerview;

import android.graphics.Rect;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;

import com.ixtenor.acommon.util.DimenUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;

public class RecyclerMultiDividerAdapter extends RecyclerViewGroupAdapter implements RecyclerMultiDividerDecoration.MultiDivider {

    protected static final int DP_10 = DimenUtil.dp2px(10);
    protected static final int DP_1 = DimenUtil.dp2px(1);

    public RecyclerMultiDividerAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public RecyclerMultiDividerAdapter(SparseArrayCompat data, RecyclerView recyclerView) {
        super(data, recyclerView);
    }

    @Override
    public void getMultiDividerItemOffsets(Rect outRect, int position) {
        // The bottom is reset to DP_10 for each position. For example, position 0 gets 10dp top
        // and 10dp bottom, while position 3 gets only 10dp bottom, so rows are separated by a
        // single 10dp gap.
        outRect.set(0, 0, 0, DP_10);
        if (position == 0) {
            outRect.top = DP_10;
        }
    }

}
