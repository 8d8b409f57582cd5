/*
 * Reports the screen size in pixels from the default display of the application context, choosing
 * the call the running Android version offers.
 */
package com.milera.huawo.ext;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.ixtenor.acommon.AppContext;

public class DisplayUtil {

    /**
     * 获取屏幕的真实大小，在 android 4.2 及以上版本是通过系统的
     * getRealSize 方法获取的。
     *
     * 可参考 {@link android.view.Display#getSize} 和 {@link android.view.Display#getRealSize}
     */
    @SuppressWarnings("deprecation")
    @TargetApi(17)
    public static Point getScreenRealSize() {
        Point size = new Point(0, 0);
        int currentVersion = Build.VERSION.SDK_INT;
        WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Below API 13 the deprecated width and height getters are used; from 13 to 16 getSize may
        // exclude system decorations, so only API 17 and up return the full physical size.
        if (currentVersion < 13) {
            size.set(display.getWidth(), display.getHeight());
        } else if (currentVersion < 17) {
            display.getSize(size);
        } else {
            display.getRealSize(size);
        }
        return size;
    }


}
