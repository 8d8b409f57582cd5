/*
 * Sets up this library once per app. A Config built by its Builder holds the app's context and
 * build values, and init passes them to AppContext, to the static build-config holder, to
 * CommonLog, to the shared OkHttp client's default User-Agent and to Fresco. Other code later
 * reads the build values back through getBuildConfigAdapter.
 */
package com.ixtenor.acommon;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.ixtenor.acommon.data.OkHttpManager;
import com.ixtenor.acommon.lang.CommonLog;

public class App {

    /**
     * The build values of the app that uses this library.
     */
    public interface BuildConfigAdapter {
        int getVersionCode();

        String getVersionName();

        String getLogTag();

        /**
         * Name of the app's own directory under the public Download, Pictures and DCIM ones.
         */
        String getPublicSubDirName();

        String getChannel();

        /**
         * One of android.util.Log's levels.
         */
        int getLogLevel();

        boolean isDebug();
    }

    /**
     * Null until Config.init has run.
     */
    private static BuildConfigAdapter sBuildConfigAdapter;

    public static BuildConfigAdapter getBuildConfigAdapter() {
        return sBuildConfigAdapter;
    }

    public static class Config {

        private final Context mContext;
        private final BuildConfigAdapter mBuildConfigAdapter;
        private final String mDefaultUserAgent;
        private final boolean mUse565Config;

        private Config(Builder builder) {
            // The application context is kept when there is one, so that the stored context does
            // not hold on to an activity. setContext must be called before build, or this line
            // throws a NullPointerException.
            mContext = builder.mContext.getApplicationContext() != null ? builder.mContext.getApplicationContext() : builder.mContext;
            mBuildConfigAdapter = builder.mBuildConfigAdapter;
            mDefaultUserAgent = builder.mDefaultUserAgent;
            mUse565Config = builder.mUse565Config;
        }

        /**
         * Call once from Application.onCreate, before anything else of this library is used.
         */
        public void init() {
            AppContext.setContext(mContext);
            sBuildConfigAdapter = mBuildConfigAdapter;
            // The adapter must not be null, because its log values are read here at once.
            CommonLog.setup(mBuildConfigAdapter.getLogTag(), mBuildConfigAdapter.getLogLevel());
            // A null user agent leaves requests unchanged, since the interceptor adds the header
            // only when a default is set.
            OkHttpManager.getInstance().setDefaultUserAgent(mDefaultUserAgent);

            ImagePipelineConfig.Builder pipelineConfig = ImagePipelineConfig.newBuilder(mContext);
            if (mUse565Config) {
                // RGB_565 uses two bytes per pixel instead of four, which halves the memory of
                // decoded bitmaps but drops alpha and some colour depth.
                pipelineConfig.setBitmapsConfig(Bitmap.Config.RGB_565);
            }
            Fresco.initialize(mContext, pipelineConfig.build());
        }

        /**
         * Each setter returns the builder so calls can be chained. Fields that are never set stay
         * null or false.
         */
        public static class Builder {
            private Context mContext;
            private BuildConfigAdapter mBuildConfigAdapter;
            private String mDefaultUserAgent;
            private boolean mUse565Config;

            public Builder setContext(Context context) {
                mContext = context;
                return this;
            }

            public Builder setBuildConfigAdapter(BuildConfigAdapter buildConfigAdapter) {
                mBuildConfigAdapter = buildConfigAdapter;
                return this;
            }

            public Builder setDefaultUserAgent(String defaultUserAgent) {
                mDefaultUserAgent = defaultUserAgent;
                return this;
            }

            public Builder setUse565Config(boolean use565Config) {
                mUse565Config = use565Config;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }

}
