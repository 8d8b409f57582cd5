/*
 * Reports whether the system's active network is connected. It gives false when the connectivity
 * service or the active network info is missing.
 */
package com.ixtenor.acommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtenor.acommon.AppContext;

public class NetUtil {

    public static boolean hasActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

}
