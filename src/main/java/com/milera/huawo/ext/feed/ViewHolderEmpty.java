/*
 * Shows a single text row for a placeholder item, displaying the bound object's string form.
 */
package com.milera.huawo.ext.feed;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;

public class ViewHolderEmpty extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    public static ViewHolderEmpty create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderEmpty(groupAdapter, inflater, parent, R.layout.zcool_hw_ext_feed_view_holder_empty);
    }

    public ViewHolderEmpty(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);
    }

    private TextView mEmptyText = ViewUtil.findViewByID(itemView, R.id.holder_empty_text);

    /**
     * Sets the text to String.valueOf(object), so the bound object's toString decides what the row
     * shows.
     */
    @Override
    protected void update(@NonNull Object object, int position) {
        mEmptyText.setText(String.valueOf(object));
    }

}
