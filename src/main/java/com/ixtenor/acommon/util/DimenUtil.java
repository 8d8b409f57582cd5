/*
 * Converts dp to pixels using the system density, rounded: 3dp at density 1.5 gives 5.
 */
package com.ixtenor.acommon.util;

import android.content.res.Resources;

public class DimenUtil {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

}
