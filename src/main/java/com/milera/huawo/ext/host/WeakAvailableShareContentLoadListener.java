/*
 * Wraps a share-content listener. It forwards onShareContentPrepared to that listener only while
 * the WeakAvailable base reports available; otherwise the result is dropped.
 */
package com.milera.huawo.ext.host;

import com.ixtenor.acommon.lang.WeakAvailable;

public class WeakAvailableShareContentLoadListener extends WeakAvailable implements ShareContentLoader.OnShareContentLoadListener {

    public WeakAvailableShareContentLoadListener(ShareContentLoader.OnShareContentLoadListener listener) {
        super(listener);
    }

    @Override
    public void onShareContentPrepared(ShareContentLoader loader) {
        // Cast back to the listener type handed to the constructor and the base class.
        ShareContentLoader.OnShareContentLoadListener listener = (ShareContentLoader.OnShareContentLoadListener) getObject();
        if (isAvailable()) {
            listener.onShareContentPrepared(loader);
        }
    }
}
