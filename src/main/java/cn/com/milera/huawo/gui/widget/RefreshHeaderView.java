package cn.com.milera.huawo.gui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Head view of the pull-to-refresh layouts.
 */
public class RefreshHeaderView extends TextView {

    public RefreshHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("下拉刷新");
    }
}
