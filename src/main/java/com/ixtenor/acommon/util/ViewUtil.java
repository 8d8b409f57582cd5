/*
 * Casts findViewById results to whatever type the caller assigns them to, so a wrong type fails
 * with ClassCastException at the call site, not here.
 */
package com.ixtenor.acommon.util;

import android.app.Activity;
import android.view.View;

public class ViewUtil {

    @SuppressWarnings("unchecked")
    public static <T> T findViewByID(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T> T findViewByID(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

}
