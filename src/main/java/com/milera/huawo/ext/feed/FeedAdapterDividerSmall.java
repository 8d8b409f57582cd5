/*
 * FeedAdapter variant that drops the group rules and the superclass offsets: each item gets a DP_1
 * bottom gap, except the last item when there are several.
 */
package com.milera.huawo.ext.feed;

import android.graphics.Rect;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;

public class FeedAdapterDividerSmall extends FeedAdapter {

    public FeedAdapterDividerSmall(SparseArrayCompat mapping, RecyclerView recyclerView) {
        super(mapping, recyclerView);
    }

    @Override
    public void getMultiDividerItemOffsets(Rect outRect, int position) {
        int itemCount = getItemCount();
        // A single item is also the last one, yet it still gets DP_1; with three items, positions
        // 0 and 1 get DP_1 and position 2 gets none.
        if (itemCount == 1) {
            outRect.set(0, 0, 0, DP_1);
        } else if (position == itemCount - 1) {
            // is last
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, DP_1);
        }
    }

}
