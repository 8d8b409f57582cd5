/*
 * Opens the booked-drawing notice list. startIntent targets this activity, and the constructor
 * gives the base notice screen its title, feed presenter class and empty-list text.
 */
package com.milera.huawo.module.ordernotice;

import android.content.Context;
import android.content.Intent;

import com.milera.huawo.ext.feed.FeedPresenterOrderNotice;
import com.milera.huawo.module.notice.NoticeActivity;

/**
 * The notices of the signed-in user's booked drawings (约画).
 */
public class OrderNoticeActivity extends NoticeActivity {

    public static Intent startIntent(Context context) {
        return new Intent(context, OrderNoticeActivity.class);
    }

    public OrderNoticeActivity() {
        super("约画通知", FeedPresenterOrderNotice.class, "没有约画通知");
    }

}
