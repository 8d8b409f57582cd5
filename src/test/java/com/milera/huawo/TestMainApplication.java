package com.milera.huawo;

import android.graphics.Bitmap;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.milera.huawo.app.MainApplication;

import standin.server.StandInServer;

/**
 * The program's Application as the tests and the start command run it: Robolectric's ApplicationInfo has no
 * nativeLibraryDir, so SoLoader (started by Fresco) goes to test mode first; and the stand-in server is up
 * before the first request, with the JVM proxy setting pointing every host the code names at it. Fresco is
 * started again on Java buffers with its native code off: the native memory of its fetches cannot load here, and a
 * fetch of a local or served image would end the JVM through the crash reporter.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        StandInServer.start();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
