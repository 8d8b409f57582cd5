package cn.com.milera.huawo.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.milera.huawo.model.Drawing;

import com.milera.app.ToastUtil;
import com.milera.huawo.ext.SimpleGson;
import com.milera.huawo.ext.host.ShareContentLoader;
import com.milera.huawo.ext.host.WeakAvailableShareContentLoadListener;
import com.milera.huawo.thirdshare.view.ThirdShareFragment;

/**
 * Shares a drawing: its share content is prepared in the background, then the share dialog opens
 * in the given fragment manager. Only the latest request opens its dialog, unless it is cancelled
 * first.
 */
public class DrawingShareHelper {
    private static final String TAG = "DrawingShareHelper";

    private static ShareContentLoader.OnShareContentLoadListener sListener;

    public static void share(final FragmentManager fragmentManager, Drawing drawing) {
        // The server sends both kinds of drawing under the same names.
        com.milera.huawo.ext.api.entity.Drawing item = SimpleGson.getSimpleGson()
                .fromJson(drawing.toString(), com.milera.huawo.ext.api.entity.Drawing.class);
        sListener = new ShareContentLoader.OnShareContentLoadListener() {
            @Override
            public void onShareContentPrepared(ShareContentLoader loader) {
                if (sListener != this) {
                    return;
                }
                sListener = null;
                if (!loader.isOk()) {
                    ToastUtil.showMessage("分享内容创建失败");
                    return;
                }
                ThirdShareFragment.newInstance(loader).show(fragmentManager, TAG);
            }
        };
        WeakAvailableShareContentLoadListener listener = new WeakAvailableShareContentLoadListener(sListener);
        new ShareContentLoader(item, listener, listener).execute();
    }

    /**
     * Drops a share still being prepared and closes an open share dialog.
     */
    public static void cancel(FragmentManager fragmentManager) {
        sListener = null;
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
