/*
 * Thin wrappers over platform calls made through the application context: media scanning, opening
 * a URL in another app, and status bar styling.
 */
package com.ixtenor.acommon.util;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixtenor.acommon.AppContext;

import java.io.File;

public class SystemUtil {

    /**
     * A null fragment gives null.
     */
    public static FragmentActivity getActivityFromFragment(Fragment fragment) {
        return fragment == null ? null : fragment.getActivity();
    }

    /**
     * Lets the gallery see the file.
     */
    public static void addToMediaStore(File file) {
        // The file must not be null. The scan is started with no callback, so the caller can't
        // learn when it has finished.
        MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void openMarket(String packageName) {
        // The result of openView is dropped, so on a device where no app handles the url this does
        // nothing visible.
        openView("market://details?id=" + packageName);
    }

    /**
     * @return false when no app can show the url
     */
    public static boolean openView(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because the activity is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Content is laid out under a transparent status bar (Android 5.0+; older versions are left as
     * they are).
     */
    public static void setStatusBarTransparent(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status is cleared and system bar backgrounds are drawn so that the
            // transparent color set below takes effect. The layout flags let content extend
            // beneath the status bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

}
