/*
 * Lets an adapter that implements MultiDivider set each item's offsets by adapter position. Other
 * adapters, and views that have no adapter position, get zero offsets.
 */
package com.milera.huawo.ext.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Asks the adapter for each item's offsets, when the adapter is a MultiDivider.
 */
public class RecyclerMultiDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Implemented by the adapter, which writes the offsets of the item at position into outRect.
     */
    public interface MultiDivider {
        void getMultiDividerItemOffsets(Rect outRect, int position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        if (adapter instanceof MultiDivider && position != RecyclerView.NO_POSITION) {
            ((MultiDivider) adapter).getMultiDividerItemOffsets(outRect, position);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

}
