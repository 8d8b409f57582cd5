// Stand-in for the CustomSwipeRefreshLayout library (com.reginald.swiperefresh): pull-to-refresh,
// handed on to the support library's SwipeRefreshLayout, with the members its callers use. The
// support library's spinner stands for the custom head view. Replaces a library that is not served.
package com.reginald.swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomHeadview(View customHeadview) {
        // the support library's spinner shows the refresh state instead
    }

    public void refreshComplete() {
        setRefreshing(false);
    }
}
