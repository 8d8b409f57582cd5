/*
 * Inflates the unknown-item layout and adds no view lookups or binding of its own. Because update
 * is not overridden, binding any object leaves the row as the layout defines it.
 */
package com.milera.huawo.ext.feed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;

public class ViewHolderUnknown extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    /**
     * Factory that fixes the unknown layout, matching the create methods of the other feed
     * holders.
     */
    public static ViewHolderUnknown create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderUnknown(groupAdapter, inflater, parent,
                R.layout.zcool_hw_ext_feed_view_holder_unknown

        );
    }

    public ViewHolderUnknown(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent,
                layout
        );
    }

}
