package com.ixtenor.acommon.data;

/**
 * Fresco itself is started by App.Config.init; this only stands for it.
 */
public class FrescoManager {

    private static class InstanceHolder {
        private static final FrescoManager INSTANCE = new FrescoManager();
    }

    public static FrescoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private FrescoManager() {
    }

}
