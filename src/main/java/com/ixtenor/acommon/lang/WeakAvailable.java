package com.ixtenor.acommon.lang;

import com.ixtenor.acommon.util.AvailableUtil;

import java.lang.ref.WeakReference;

/**
 * Holds its object weakly; available while the object is still reachable and itself available.
 */
public class WeakAvailable implements Available {

    private final WeakReference<Object> mObject;

    public WeakAvailable(Object object) {
        mObject = new WeakReference<>(object);
    }

    public Object getObject() {
        return mObject.get();
    }

    @Override
    public boolean isAvailable() {
        return AvailableUtil.isAvailable(mObject.get());
    }

}
