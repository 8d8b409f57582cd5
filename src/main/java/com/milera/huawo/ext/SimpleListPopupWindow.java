/*
 * Shows a fixed-width dropdown list of strings under an anchor view, with one row marked selected.
 * show builds the PopupWindow and fills it through inflateContentView, which calls
 * DataAdapter.getView once per string and stacks the rows in a LinearLayout. It then centers the
 * window below the anchor. A row tap first dismisses the popup, then passes the row view and its
 * index to the caller's listener. The optional dismiss listener runs when the popup closes.
 */
package com.milera.huawo.ext;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.DimenUtil;
import com.ixtenor.acommon.util.ViewUtil;

/**
 * 带选择功能的列表 popup
 */

public class SimpleListPopupWindow {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Same as the full overload, with no dismiss listener.
     */
    public static PopupWindow show(View anchor, String[] dataSets, int select, OnItemClickListener listener) {
        return show(anchor, dataSets, select, listener, null);
    }

    public static PopupWindow show(final View anchor, final String[] dataSets, final int select, final OnItemClickListener listener, final PopupWindow.OnDismissListener dismissListener) {
        final PopupWindow popupWindow = new PopupWindow(anchor.getContext());
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The width is fixed at 140 dp whatever the item text; the height wraps the rows.
        int width = DimenUtil.dp2px(140.0F);
        popupWindow.setWidth(width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The wrapper closes the popup itself, so callers need not dismiss it, and a null listener
        // still closes it.
        popupWindow.setContentView(inflateContentView(anchor.getContext(), dataSets, select, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        }));
        // A transparent background, since PopupWindow needs a background drawable for outside
        // touches to dismiss it on older Android releases.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int xOffset = 0;
        int yOffset = 0;
        // Centers the popup under the anchor: a 300 px anchor with a 420 px popup gives (300 -
        // 420) / 2 = -60. An anchor not yet laid out has width 0, which keeps the left edges
        // aligned.
        if (anchor.getWidth() > 0) {
            xOffset = (anchor.getWidth() - width) / 2;
        }
        // The wrapper lets dismissListener be null.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
        return popupWindow;
    }

    private static View inflateContentView(final Context context, final String[] dataSets, final int select, final OnItemClickListener listener) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.zcool_hw_ext_simple_list_popup_container, null, false);
        contentView.setLayoutParams(layoutParams);

        LinearLayout childContainer = (LinearLayout) ViewUtil.findViewByID(contentView, R.id.popup_content);
        // The adapter serves only as a row factory and is not attached to an AdapterView, so every
        // row is inflated at once with no recycling. An empty array leaves the container empty.
        DataAdapter data = new DataAdapter(context, dataSets, select, listener);
        int count = data.getCount();
        for (int i = 0; i < count; i++) {
            childContainer.addView(data.getView(i, null, childContainer));
        }
        return contentView;
    }

    private static class DataAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;
        private final String[] mDataSets;
        private final int mSelectedPosition;
        private final OnItemClickListener mListener;

        public DataAdapter(Context context, String[] dataSets, int select, OnItemClickListener listener) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            mDataSets = dataSets;
            mSelectedPosition = select;
            mListener = listener;
        }

        @Override
        public int getCount() {
            return mDataSets.length;
        }

        @Override
        public String getItem(int position) {
            return mDataSets[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is always inflated and convertView is ignored; the only caller passes
            // null.
            final View itemView = mInflater.inflate(R.layout.zcool_hw_ext_simple_list_popup_item, parent, false);

            TextView text = (TextView) ViewUtil.findViewByID(itemView, R.id.text);
            text.setText(getItem(position));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(itemView, position);
                    }
                }
            });

            // A valid select index marks exactly one row, while -1 or any out-of-range value
            // leaves every row unselected.
            itemView.setSelected(mSelectedPosition == position);
            return itemView;
        }
    }
}
