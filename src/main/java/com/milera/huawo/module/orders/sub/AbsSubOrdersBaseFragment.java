/*
 * Base for the four order-list fragments: it turns the toolbar title into a switcher between the
 * lists and adds a balance entry. The current list's index comes from the fragment arguments and
 * picks the title label from OPTIONS_TEXT. It is also compared with the position chosen in the
 * popup, and a different position goes to OrdersActivity.showSubOrders, which replaces this
 * fragment. Toolbar back goes through the activity's onBackPressed as well, so the presenter's
 * guard applies.
 */
package com.milera.huawo.module.orders.sub;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.SystemUtil;
import com.milera.app.BaseFragment;
import com.milera.huawo.ext.SimpleListPopupWindow;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.cash.CashActivity;
import com.milera.huawo.module.orders.OrdersActivity;

public abstract class AbsSubOrdersBaseFragment extends BaseFragment {

    public static final String EXTRAS_OPTIONS_INDEX = "extras.OPTIONS_INDEX";

    /**
     * Entries are in index order, so a popup position equals the matching OPTIONS_INDEX constant.
     * Reordering them without changing the constants would open the wrong list.
     */
    public static final String[] OPTIONS_TEXT = {
            "我发出的约画",
            "我收到的约画",
            "我发出的悬赏",
            "我揭榜的悬赏",
    };

    public static final int OPTIONS_INDEX_SEND_YUEHUA = 0;
    public static final int OPTIONS_INDEX_ACCEPT_YUEHUA = 1;
    public static final int OPTIONS_INDEX_SEND_REWARDOFFERED = 2;
    public static final int OPTIONS_INDEX_ACCEPT_REWARDOFFERED = 3;

    /**
     * One tag instance and one event serve both the title and balance listeners, so the two clicks
     * share a single mark check.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag();
    private EventTag mEventClick = EventTag.newTag();

    protected ToolbarOptionsAdapter mToolbarAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mToolbarAdapter = new ToolbarOptionsAdapter(new Toolbar.FragmentHost(this));
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        mToolbarAdapter.setOptions(OPTIONS_TEXT[getOptionsIndex()]);
        mToolbarAdapter.setOnOptionsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mEventClick)) {
                    showOptions(v);
                }
            }
        });
        mToolbarAdapter.setMore("我的余额");
        mToolbarAdapter.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mEventClick)) {
                    showMore(v);
                }
            }
        });
    }

    protected void showMore(View v) {
        Context context = v.getContext();
        context.startActivity(CashActivity.startIntent(context));
    }

    protected void showOptions(View v) {
        // The title stays selected while the popup is open. Both an item click and a dismiss clear
        // it.
        mToolbarAdapter.setOptionsSelected(true);
        int selectedPosition = this.getOptionsIndex();
        SimpleListPopupWindow.show(v, OPTIONS_TEXT, selectedPosition, new SimpleListPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                mToolbarAdapter.setOptionsSelected(false);
                AbsSubOrdersBaseFragment.this.onOptionsItemClick(position);
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mToolbarAdapter.setOptionsSelected(false);
            }
        });
    }

    protected void onOptionsItemClick(int position) {
        // Choosing the list already shown returns early, so the fragment is not recreated.
        if (position == getOptionsIndex()) {
            return;
        }

        FragmentActivity activity = SystemUtil.getActivityFromFragment(this);
        // instanceof is also false for null, so a fragment with no host activity ignores the
        // choice.
        if (activity instanceof OrdersActivity) {
            ((OrdersActivity) activity).showSubOrders(position);
        }
    }

    protected int getOptionsIndex() {
        // Needs a non-null arguments bundle. A missing key yields 0, the sent-yuehua index. Values
        // outside 0 to 3 would break the OPTIONS_TEXT lookup in onViewCreated.
        int index = getArguments().getInt(EXTRAS_OPTIONS_INDEX);
        return index;
    }

    protected void onBackClick() {
        FragmentActivity activity = SystemUtil.getActivityFromFragment(this);
        if (activity instanceof OrdersActivity) {
            ((OrdersActivity) activity).onBackPressed();
        }
    }

    /**
     * Wraps the toolbar_title view found through the host. Its text shows the current list label,
     * its selected state marks an open popup, and its click opens the list.
     */
    protected class ToolbarOptionsAdapter extends ToolbarAdapter {

        private TextView mTitle;

        public ToolbarOptionsAdapter(Toolbar.Host host) {
            super(host);
            mTitle = (TextView) findViewByID(R.id.toolbar_title);
        }

        private void setOptionsSelected(boolean selected) {
            mTitle.setSelected(selected);
        }

        private boolean isOptionsSelected() {
            return mTitle.isSelected();
        }

        private void setOptions(String text) {
            mTitle.setText(text);
        }

        private void setOnOptionsClickListener(View.OnClickListener onClickListener) {
            mTitle.setOnClickListener(onClickListener);
        }

    }


}
