/*
 * Holder for a "more" row: create inflates its fixed layout and the text view is looked up, but
 * update is not overridden, so this class adds no per-item binding.
 */
package com.milera.huawo.ext.feed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;

public class ViewHolderMore extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    public static ViewHolderMore create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderMore(
                groupAdapter,
                inflater,
                parent,
                R.layout.zcool_hw_ext_feed_view_holder_more);
    }

    /**
     * Found once after inflation; nothing in this class writes to it.
     */
    private TextView mMoreText = ViewUtil.findViewByID(itemView, R.id.holder_more_text);

    public ViewHolderMore(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);
    }

}
