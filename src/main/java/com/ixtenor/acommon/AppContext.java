/*
 * Static holder for the application context. getContext returns null until App.Config.init has set
 * it.
 */
package com.ixtenor.acommon;

import android.content.Context;

/**
 * The application context, set by App.Config.init.
 */
public class AppContext {

    private static Context sContext;

    static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

}
