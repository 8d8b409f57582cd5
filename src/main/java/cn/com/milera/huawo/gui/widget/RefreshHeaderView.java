package cn.com.milera.huawo.gui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.com.milera.huawo.R;

/**
 * The head of the pull-to-refresh lists, handed to CustomSwipeRefreshLayout.setCustomHeadview: one
 * line that tells the user to pull.
 */
public class RefreshHeaderView extends TextView {

    public RefreshHeaderView(Context context) {
        super(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.gray));
        setText(R.string.refresh_header_pull);
    }
}
