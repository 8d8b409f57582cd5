package com.ixtenor.acommon.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.ixtenor.acommon.lang.Available;
import com.ixtenor.acommon.lang.NotAvailableException;

public class AvailableUtil {

    private static final Available ALWAYS = new Available() {
        @Override
        public boolean isAvailable() {
            return true;
        }
    };

    /**
     * Null is never available; an Available answers for itself, an activity while it is not
     * finishing or destroyed, a fragment while it is added to an available activity and not being
     * removed. Any other object is available.
     */
    public static boolean isAvailable(Object object) {
        if (object == null) {
            return false;
        }
        if (object instanceof Available) {
            return ((Available) object).isAvailable();
        }
        if (object instanceof Activity) {
            Activity activity = (Activity) object;
            if (activity.isFinishing()) {
                return false;
            }
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
        }
        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            return fragment.isAdded() && !fragment.isRemoving() && isAvailable(fragment.getActivity());
        }
        return true;
    }

    public static void mustAvailable(Object object) {
        if (!isAvailable(object)) {
            throw new NotAvailableException(object + " is not available");
        }
    }

    public static Available always() {
        return ALWAYS;
    }

}
