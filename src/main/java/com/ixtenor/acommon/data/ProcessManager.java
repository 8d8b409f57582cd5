package com.ixtenor.acommon.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.ixtenor.acommon.AppContext;

import java.util.List;

public class ProcessManager {

    private static class InstanceHolder {
        private static final ProcessManager INSTANCE = new ProcessManager();
    }

    public static ProcessManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ProcessManager() {
    }

    /**
     * The main process is the one named after the package. If the name of this process can not be
     * found, it is taken as the main one.
     */
    public boolean isMainProcess() {
        Context context = AppContext.getContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

}
