/*
 * Sets up the photo wall list as a three-column grid on the window background colour, with the
 * multi-divider decoration. The feed fragment receives this class by name. Span lookups ask the
 * group adapter which group a position belongs to, so the adapter must be a
 * RecyclerViewGroupAdapter by the time layout runs.
 */
package com.milera.huawo.module.photowall;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.ext.feed.FeedAdapter;
import com.milera.huawo.ext.recyclerview.RecyclerMultiDividerDecoration;

public class PhotoWallRecyclerInit {

    private static final String TAG = "PhotoWallRecyclerInit";

    public static void setDefaultInitParams(RecyclerView recyclerView) {
        CommonLog.d(TAG + " setDefaultInitParams");
        if (recyclerView == null) {
            return;
        }

        recyclerView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.window_background));

        // This tells RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout on item updates.
        recyclerView.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(AppContext.getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter is read on each call rather than captured, so the lookup uses
                // whatever adapter is set after this method returns.
                RecyclerViewGroupAdapter adapter = (RecyclerViewGroupAdapter) recyclerView.getAdapter();

                final int[] groupPosition = adapter.getGroupAndPosition(position);
                // the GROUP_MORE group spans the whole row
                if (groupPosition != null && groupPosition[0] == FeedAdapter.GROUP_MORE) {
                    // With 3 columns, span 3 puts the load-more row alone on a full line. Each
                    // photo takes span 1, so three photos fill a row.
                    return 3;
                }

                return 1;
            }

            @Override
            public int getSpanIndex(int position, int spanCount) {
                RecyclerViewGroupAdapter adapter = (RecyclerViewGroupAdapter) recyclerView.getAdapter();
                final int[] groupPosition = adapter.getGroupAndPosition(position);
                if (groupPosition != null && groupPosition[0] == FeedAdapter.GROUP_MORE) {
                    // The full-width row always starts at column 0.
                    return 0;
                }

                // The column follows from the span sizes of the items before it, so a full-width
                // row restarts the count at column 0.
                return super.getSpanIndex(position, spanCount);
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.addItemDecoration(new RecyclerMultiDividerDecoration());
    }

}
