/*
 * Supplies fixed build settings to the common library through App.BuildConfigAdapter; every getter
 * returns a constant, so changing a value means editing this class.
 */
package com.milera.huawo.ext;

import com.ixtenor.acommon.App;

public class BuildConfigAdapterImpl implements App.BuildConfigAdapter {

    @Override
    public int getVersionCode() {
        return 1443;
    }

    @Override
    public String getVersionName() {
        return "2.2.14";
    }

    @Override
    public String getLogTag() {
        return "cn.com.milera.huawo";
    }

    @Override
    public String getPublicSubDirName() {
        return "画我";
    }

    @Override
    public String getChannel() {
        return "baidu";
    }

    @Override
    public int getLogLevel() {
        return 3;
    }

    @Override
    public boolean isDebug() {
        // Debug-gated logging elsewhere in this package reads this through
        // App.getBuildConfigAdapter().
        return false;
    }

}
