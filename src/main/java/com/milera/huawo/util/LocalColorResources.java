/*
 * Holds one color resource value, read through the application context when the class loads.
 */
package com.milera.huawo.util;

import com.ixtenor.acommon.AppContext;

public class LocalColorResources {

    public static final int COLOR_PRIMARY = AppContext.getContext().getResources().getColor(2131427371);

}
