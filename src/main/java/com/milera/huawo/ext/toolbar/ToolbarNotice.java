package com.milera.huawo.ext.toolbar;

import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.milera.huawo.data.BadgeManager;

public class ToolbarNotice extends ToolbarAdapter {
    private View mNotice;
    private TextView mNoticeNumber;
    private View mUnreadDot;

    public ToolbarNotice(Host host) {
        super(host);
        mNotice = this.<View>findViewByID(R.id.toolbar_notice);
        mNoticeNumber = this.<TextView>findViewByID(R.id.toolbar_notice_number);
        mUnreadDot = this.<View>findViewByID(R.id.toolbar_notice_unread_dot);
        // Starts with both the number and the dot hidden until counts arrive.
        setNoticeNumber(null);
    }

    /**
     * Null hides both indicators. Otherwise the number shows only when badge > 0. The dot shows
     * only when there is no number and imUnreadCount > 0, e.g. badge 0 with 3 unread shows the dot
     * alone.
     */
    public void setNoticeNumber(BadgeManager.BadgeInfo badgeInfo) {
        if (badgeInfo == null) {
            if (mNoticeNumber != null) {
                mNoticeNumber.setVisibility(View.GONE);
            }
            if (mUnreadDot != null) {
                mUnreadDot.setVisibility(View.GONE);
            }
        } else {
            mNoticeNumber.setText(String.valueOf(badgeInfo.badge));
            if (badgeInfo.badge > 0) {
                mNoticeNumber.setVisibility(View.VISIBLE);
            } else {
                mNoticeNumber.setVisibility(View.GONE);
            }
            if (badgeInfo.badge <= 0 && badgeInfo.imUnreadCount > 0) {
                mUnreadDot.setVisibility(View.VISIBLE);
            } else {
                mUnreadDot.setVisibility(View.GONE);
            }
        }
    }

    public void setOnNoticeClickListener(View.OnClickListener onNoticeClickListener) {
        if (mNotice != null) {
            mNotice.setOnClickListener(onNoticeClickListener);
        }
    }
}
