/*
 * Applies the app's standard list setup to a RecyclerView: the window background colour, fixed
 * size, a vertical linear layout manager and the multi-divider decoration.
 */
package com.milera.huawo.ext.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.AppContext;

public class RecyclerViewUtil {

    public static void setDefaultInitParams(RecyclerView recyclerView) {
        // A null view is ignored. Each call adds one more RecyclerMultiDividerDecoration, so
        // calling this twice on the same view stacks two decorations.
        if (recyclerView == null) {
            return;
        }

        recyclerView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.window_background));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.getContext()));
        recyclerView.addItemDecoration(new RecyclerMultiDividerDecoration());
    }

}
