/*
 * Builds a settings-style page by stacking inflated rows into one LinearLayout, with helpers for
 * dividers, spacing and titled entries. Subclasses add rows in setPreferenceLists, which
 * initializeView calls after the container is found and before resumePresenter. Rows can later be
 * rebound, removed or cleared by index.
 */
package cn.com.milera.huawo.gui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.milera.huawo.R;

public abstract class PreferenceActivityBase extends ActivityBase {

    protected LinearLayout listViewItems;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_preference_view;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        listViewItems = (LinearLayout) findViewById(R.id.listView);
        // Must follow the findViewById above, because every add helper appends to listViewItems.
        setPreferenceLists();

        resumePresenter();
    }

    protected void setPreferenceLists() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Passes position 0 to the listener, so every row added through this overload reports position
     * 0 when clicked.
     */
    public void addListItem(boolean isEnabled, View view, AdapterView.OnItemClickListener listener) {
        addListItem(0, isEnabled, view, listener);
    }

    public void addListItem(int position, boolean isEnabled, View view,
                            final AdapterView.OnItemClickListener listener) {

        if (null != listener) {
            final int newPosition = position;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are forwarded in the AdapterView callback shape with a null parent
                    // and an id of 0, so listeners cannot use either value.
                    listener.onItemClick(null, v, newPosition, 0);
                }
            });
        }
        view.setEnabled(isEnabled);
        // Rows are appended in call order; the position argument is only handed to the listener
        // and does not affect placement.
        listViewItems.addView(view);
    }

    protected void addLongDivider() {
        addListItem(false, getLayoutInflater().inflate(R.layout.list_item_divider_full, null), null);
    }

    protected void addShortDivider() {
        addListItem(false, getLayoutInflater().inflate(R.layout.list_item_divider_full_margin_14dp, null), null);
    }

    protected void addEmptySpace() {
        addListItem(false, getLayoutInflater().inflate(R.layout.list_item_empty_view_14dp, null), null);
    }

    protected View addPreference(int resId, int StringResId, AdapterView.OnItemClickListener listener) {
        View view = getLayoutInflater().inflate(resId, null);

        TextView textView = (TextView) view.findViewById(R.id.textView_preference_title);
        // Layouts without a title TextView are still added, just without a title; entries added
        // here are always enabled.
        if (null != textView) {
            textView.setText(StringResId);
        }
        addListItem(true, view, listener);

        return view;
    }

    public void refreshList() {

    }

    public void setListItem(final int position, boolean isEnabled, final View view,
                            final AdapterView.OnItemClickListener listener) {

        if (null != listener) {
            final int newPosition = position;
            // position must be an existing child index, because getChildAt returns null otherwise.
            // The listener receives the view that was passed in, not the child that was clicked.
            listViewItems.getChildAt(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(null, view, newPosition, 0);
                }
            });
        }
        listViewItems.getChildAt(position).setEnabled(isEnabled);
    }

    public void removeAllItems() {
        listViewItems.removeAllViews();
    }

    public void removeItem(int i) {
        // Removing a row shifts every later row down one index, so positions stored for those rows
        // no longer match.
        listViewItems.removeViewAt(i);
    }
}
