/*
 * Contract for a screen that can start sharing a drawing from a list row.
 */
package com.milera.huawo.ext.host;

import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.ext.api.entity.Drawing;

public interface DrawingItemShareHost {

    void showShare(RecyclerViewGroupAdapter.RecyclerViewGroupHolder holder, Drawing item);

}
