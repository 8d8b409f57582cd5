package com.milera.huawo;

import com.facebook.soloader.SoLoader;
import com.milera.huawo.app.MainApplication;

import standin.server.StandInServer;

/**
 * The program's Application as the tests and the start command run it: Robolectric's ApplicationInfo has no
 * nativeLibraryDir, so SoLoader (started by Fresco) goes to test mode first; and the stand-in server is up
 * before the first request, with the JVM proxy setting pointing every host the code names at it.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        StandInServer.start();
        super.onCreate();
    }
}
