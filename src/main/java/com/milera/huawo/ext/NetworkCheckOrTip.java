/*
 * Lets callers guard network work: returns whether a network is active and shows a toast message
 * when none is.
 */
package com.milera.huawo.ext;

import com.ixtenor.acommon.util.NetUtil;
import com.milera.app.ToastUtil;

public class NetworkCheckOrTip {

    // 检查网络状态, 如果没有可用网络, 则 toast 提示
    // 返回当前是否已经连接上有效网络
    public static boolean checkNetworkOrTip() {
        if (!NetUtil.hasActiveNetwork()) {
            ToastUtil.showMessage("网络不给力，请检查网络连接或稍后再试");
            return false;
        }
        return true;
    }

}
