/*
 * Contract for a screen that can open the per-item action menu for a drawing row.
 */
package com.milera.huawo.ext.host;

import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.ext.api.entity.Drawing;

public interface DrawingItemMoreHost {

    void showMoreDialog(RecyclerViewGroupAdapter.RecyclerViewGroupHolder holder, Drawing item);

}
