/*
 * Extends ToolbarNotice with a search view looked up once in the host's toolbar. Setting its click
 * listener does nothing when that view is absent.
 */
package com.milera.huawo.ext.toolbar;

import android.view.View;

import cn.com.milera.huawo.R;

public class ToolbarSearch extends ToolbarNotice {
    private View mSearch;

    public ToolbarSearch(Host host) {
        super(host);
        mSearch = this.<View>findViewByID(R.id.toolbar_search);
    }

    public void setOnSearchClickListener(View.OnClickListener onSearchClickListener) {
        if (mSearch != null) {
            mSearch.setOnClickListener(onSearchClickListener);
        }
    }

}
