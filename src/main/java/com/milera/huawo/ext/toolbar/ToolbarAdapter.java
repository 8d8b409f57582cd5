/*
 * Binds the common toolbar controls found inside the host's toolbar: back, title and a "more"
 * action. The views are looked up once in the constructor. Each setter does nothing when its view
 * is missing, and the text setters also do nothing when the view is not a TextView.
 */
package com.milera.huawo.ext.toolbar;

import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

public class ToolbarAdapter extends Toolbar {
    private View mBack;
    private View mTitle;
    private View mMore;

    public ToolbarAdapter(Host host) {
        super(host);
        // These lookups run at construction, so the toolbar must already be resolved by the host.
        // Views added to it later are not picked up by the cached fields.
        mBack = this.<View>findViewByID(R.id.toolbar_back);
        mTitle = this.<View>findViewByID(R.id.toolbar_title);
        mMore = this.<View>findViewByID(R.id.toolbar_more);
    }

    public void setOnBackClickListener(View.OnClickListener onBackClickListener) {
        if (mBack != null) {
            mBack.setOnClickListener(onBackClickListener);
        }
    }

    public void setOnMoreClickListener(View.OnClickListener onMoreClickListener) {
        if (mMore != null) {
            mMore.setOnClickListener(onMoreClickListener);
        }
    }

    /**
     * Unlike the cached views, this looks the id up on every call, still limited to the toolbar's
     * children.
     */
    public void setOnClickListener(int id, View.OnClickListener onClickListener) {
        View view = this.<View>findViewByID(id);
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    public void setTitle(int resId) {
        if (mTitle instanceof TextView) {
            ((TextView) mTitle).setText(resId);
        }
    }

    public void setTitle(CharSequence text) {
        if (mTitle instanceof TextView) {
            ((TextView) mTitle).setText(text);
        }
    }

    public void setMore(int resId) {
        if (mMore instanceof TextView) {
            ((TextView) mMore).setText(resId);
        }
    }

    public void setMore(CharSequence text) {
        if (mMore instanceof TextView) {
            ((TextView) mMore).setText(text);
        }
    }

}
