/*
 * Shows a summary row with a formatted count and an unread badge, and opens the order-notice list
 * when tapped. update writes orderingNum into the header text and passes unreadNum to
 * setFeedUnreadNum. A tap that passes both the shared gate and the network check clears the unread
 * count on the bound item and in the badge, then starts the list screen.
 */
package com.milera.huawo.ext.feed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.ext.NetworkCheckOrTip;
import com.milera.huawo.ext.api.entity.OrderBadgeResponse;
import com.milera.huawo.module.ordernotice.OrderNoticeActivity;

import java.util.Locale;

public class ViewHolderOrderNoticeBadge extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500);
    private EventTag mClickEvent = EventTag.newTag();

    private TextView mFeedHeadText;
    private TextView mFeedUnreadNum;

    public static ViewHolderOrderNoticeBadge create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderOrderNoticeBadge(groupAdapter, inflater, parent, R.layout.zcool_hw_ext_feed_view_holder_order_notice_badge);
    }

    public ViewHolderOrderNoticeBadge(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);

        mFeedHeadText = (TextView) ViewUtil.findViewByID(itemView, R.id.feed_head_text);
        mFeedUnreadNum = (TextView) ViewUtil.findViewByID(itemView, R.id.feed_unread_number);
    }

    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);

        final OrderBadgeResponse item = (OrderBadgeResponse) object;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent) && NetworkCheckOrTip.checkNetworkOrTip()) {
                    openOrderNotices(v.getContext(), item);
                }
            }
        });

        // Formatting with Locale.getDefault() lets %d render orderingNum with the device's digits.
        mFeedHeadText.setText(String.format(Locale.getDefault(), "有%d个约画进行中", item.orderingNum));
        setFeedUnreadNum(item.unreadNum);
    }

    /**
     * Unlike the other views, the badge is null-checked, so a layout without the unread id still
     * binds. The text is set even when the badge is hidden. Example: 3 shows "3", while 0 or any
     * negative number hides the badge.
     */
    private void setFeedUnreadNum(int num) {
        if (mFeedUnreadNum != null) {
            mFeedUnreadNum.setText(String.valueOf(num));
            if (num > 0) {
                mFeedUnreadNum.setVisibility(View.VISIBLE);
            } else {
                mFeedUnreadNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Zeroing item.unreadNum, not just the view, keeps the badge hidden if this same object is
     * bound again later, because update reads the count from the item. A null item skips
     * everything, including starting the screen.
     */
    private void openOrderNotices(Context context, OrderBadgeResponse item) {
        if (item != null) {
            item.unreadNum = 0;
            setFeedUnreadNum(0);
            context.startActivity(OrderNoticeActivity.startIntent(context));

        }
    }

}
