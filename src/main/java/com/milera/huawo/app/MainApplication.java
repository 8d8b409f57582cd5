/*
 * Sets up shared services when the application process starts. onCreate installs the leak
 * detector, builds and applies the common App configuration, and then runs setup that belongs only
 * to the main process. Crash reporting starts last. UmengConfig.init reads the channel through
 * App.getBuildConfigAdapter, so the configuration must be built before it.
 */
package com.milera.huawo.app;

import android.os.Build;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.data.ProcessManager;
import com.ixtenor.acommon.lang.ThreadPool;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.milera.app.BaseApplication;
import com.milera.huawo.data.BadgeManager;
import com.milera.huawo.data.DoodleManager;
import com.milera.huawo.data.HuanxinManager;
import com.milera.huawo.data.JPushManager;
import com.milera.huawo.data.ManualManager;
import com.milera.huawo.ext.BuildConfigAdapterImpl;
import com.milera.huawo.thirdshare.ThirdShareManager;

import java.util.Locale;

public class MainApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        LeakCanary.install(this);

        new App.Config.Builder()
                .setContext(this)
                .setBuildConfigAdapter(new BuildConfigAdapterImpl())
                .setDefaultUserAgent(createDefaultUserAgent())
                .setUse565Config(true)
                .build()
                .init();

        initOnlyMainProcess();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    private void initOnlyMainProcess() {
        // Everything in this block runs only in the main process.
        if (ProcessManager.getInstance().isMainProcess()) {
            UmengConfig.init();

            // 推送
            JPushManager.getInstance().init();

            // 环信初始化
            HuanxinManager.getInstance().init();
            // HuanxinManager is initialised before BadgeManager is handed it.
            BadgeManager.getInstance().setHuanxinManager(HuanxinManager.getInstance());

            // 第三方分享
            ThirdShareManager.getInstance().init();

            // Calling getInstance on a pool thread builds these singletons ahead of use, off the
            // UI thread.
            ThreadPool.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // 预加载草稿数据
                    DoodleManager.getInstance();
                    // 预加载教程数据
                    ManualManager.getInstance();
                }
            });
        }
    }

    private String createDefaultUserAgent() {
        // For SDK 28 with release "9", the tail of the string reads "Android 28/9".
        return String.format(Locale.getDefault(), "HuaWo/%s (device %s; Android %s/%s)",
                "2.2.14", Build.BRAND, Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
    }

}
