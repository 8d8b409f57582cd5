/*
 * Gives the rest of the app its state through DataManager. AppData and ConfigurationData live in
 * memory and are written as Gson JSON to one private preferences file, and they reflect what was
 * saved only after loadData has run. onCreate gives Picasso a shared LruCache memory cache, which
 * getPicassoCache exposes. A temporary drawing has two halves: a PNG in the files directory and
 * its DrawPadData JSON under its own key. hasTemporarySavedDrawing reports a drawing only when
 * both halves are present.
 */
package cn.com.milera.huawo.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import cn.com.milera.huawo.data.AppData;
import cn.com.milera.huawo.data.ConfigurationData;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.data.DrawPadData;
import cn.com.milera.huawo.gui.activity.ActivityBase;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.callback.UserCallback;
import cn.com.milera.huawo.interactor.impl.UserInteractorImpl;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.tools.HandleErrorAsyncTask;

import com.google.gson.Gson;
import com.ixtenor.acommon.util.IOUtil;
import com.milera.huawo.ext.SimpleGson;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The application and its DataManager: the app data in memory, saved as JSON in the preferences,
 * the configuration, Picasso's memory cache and the one drawing saved while it is being drawn
 * (a PNG in the app's files, with its pad data in the preferences).
 */
public class HuawoApplication extends Application implements DataManager {
    private static final String PREFERENCES = "huawo_data";
    private static final String KEY_APP_DATA = "app_data";
    private static final String KEY_CONFIGURATION = "configuration";
    /**
     * Holds the DrawPadData JSON. It is written only after the PNG has been saved, so its presence
     * marks a complete temporary drawing.
     */
    private static final String KEY_SAVED_PHOTO = "saved_photo";
    private static final String SAVED_BITMAP = "saved_drawing.png";

    /**
     * Both start as empty objects, so the getters return an empty object before loadData has run
     * or when nothing was saved.
     */
    private AppData mAppData = new AppData();
    private ConfigurationData mConfiguration = new ConfigurationData();
    /**
     * Only loadData sets this to true, and clearData leaves it unchanged.
     */
    private boolean mDataLoaded = false;
    private LruCache mPicassoCache;

    @Override
    public void onCreate() {
        super.onCreate();
        mPicassoCache = new LruCache(this);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).memoryCache(mPicassoCache).build());
        } catch (IllegalStateException e) {
            // An earlier instance of the application in this process has set it already.
            Log.d("HuawoApplication", e.getMessage());
        }
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE);
    }

    private static Gson getGson() {
        return SimpleGson.getSimpleGson();
    }

    @Override
    public AppData getAppData() {
        return mAppData;
    }

    @Override
    public void setLogin(User user, String token) {
        // The login is saved at once so that it survives a restart. Only the app data key is
        // written; the configuration is left as it is.
        mAppData.setLoggedIn(token, user);
        saveData();
    }

    @Override
    public boolean isDataLoaded() {
        return mDataLoaded;
    }

    @Override
    public void loadData() {
        SharedPreferences preferences = getPreferences();
        String appData = preferences.getString(KEY_APP_DATA, null);
        if (appData != null) {
            // A stored JSON string replaces the in-memory object entirely, so any change made
            // before loadData is lost.
            mAppData = getGson().fromJson(appData, AppData.class);
        }
        String configuration = preferences.getString(KEY_CONFIGURATION, null);
        if (configuration != null) {
            mConfiguration = getGson().fromJson(configuration, ConfigurationData.class);
        }
        mDataLoaded = true;
    }

    @Override
    public void saveData() {
        // apply() writes to disk in the background, but readers in this process already see the
        // current mAppData.
        getPreferences().edit().putString(KEY_APP_DATA, getGson().toJson(mAppData)).apply();
    }

    @Override
    public ConfigurationData getAppConfiguration() {
        return mConfiguration;
    }

    @Override
    public void parseAppConfiguration(String json) {
        // The raw json string is stored instead of a re-serialised copy, so loadData later parses
        // exactly what the caller passed.
        mConfiguration = getGson().fromJson(json, ConfigurationData.class);
        getPreferences().edit().putString(KEY_CONFIGURATION, json).apply();
    }

    @Override
    public void clearData() {
        // Only the app data is reset. The configuration and the temporary drawing stay.
        mAppData = new AppData();
        getPreferences().edit().remove(KEY_APP_DATA).apply();
    }

    @Override
    public LruCache getPicassoCache() {
        return mPicassoCache;
    }

    private File getSavedBitmapFile() {
        return new File(getFilesDir(), SAVED_BITMAP);
    }

    @Override
    public void removeTemporaryBitmap() {
        // Deletes both halves. The result of the file delete is ignored, but removing the key
        // alone is enough to make hasTemporarySavedDrawing return false.
        getSavedBitmapFile().delete();
        getPreferences().edit().remove(KEY_SAVED_PHOTO).apply();
    }

    @Override
    public DrawPadData getSavedPhoto() {
        String savedPhoto = getPreferences().getString(KEY_SAVED_PHOTO, null);
        // Returns null when no drawing was saved. The PNG file is not checked here.
        return savedPhoto == null ? null : getGson().fromJson(savedPhoto, DrawPadData.class);
    }

    @Override
    public boolean hasTemporarySavedDrawing() {
        return getSavedBitmapFile().exists() && getPreferences().contains(KEY_SAVED_PHOTO);
    }

    @Override
    public String getSavedBitmap() {
        // Returns the path even when no file exists, so call hasTemporarySavedDrawing first.
        return getSavedBitmapFile().getAbsolutePath();
    }

    /**
     * The bitmap is written in the background, one save after the other; the pad data is kept and
     * the callback told on the UI thread.
     */
    @Override
    public void saveTemporaryBitmap(ActivityBase activityBase, final Bitmap bitmap, final DrawPadData request, final GeneralCallback callback) {
        new HandleErrorAsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecuteHandleException() {
            }

            @Override
            protected Boolean doInBackgroundHandleException(Void... params) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(getSavedBitmapFile());
                    // compress returns false if the bitmap cannot be encoded. The quality value
                    // 100 has no effect for PNG, which is lossless.
                    return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // The finally block closes the stream before the result reaches onPostExecute,
                    // so the file is complete by then.
                    IOUtil.closeQuietly(out);
                }
            }

            @Override
            protected void onPostExecuteHandleException(Boolean saved) {
                // A null result is treated as a failure.
                if (Boolean.TRUE.equals(saved)) {
                    // The pad data is written only after the PNG has been saved successfully,
                    // which keeps the two halves in step.
                    getPreferences().edit().putString(KEY_SAVED_PHOTO, getGson().toJson(request)).apply();
                    callback.onSuccess();
                } else {
                    callback.onError(500, null, "保存失败");
                }
            }
        }.execute();
    }

    /**
     * Fetches the signed-in user again, so that the app data holds what the server has.
     */
    public static class RefreshSignInInfoSync {

        public static void start(final DataManager dataManager) {
            AppData appData = dataManager.getAppData();
            // There is nothing to refresh without a signed-in user.
            if (!appData.isLoggedIn()) {
                return;
            }
            new UserInteractorImpl(dataManager).getUser(appData.getCurrentUser().getId(), new UserCallback() {
                @Override
                public void onSuccess(User user) {
                    // A null user, like an error, leaves the stored user as it was.
                    if (user != null) {
                        // getAppData is called again here instead of using appData from above,
                        // because loadData or clearData may have replaced that object while the
                        // request was running.
                        dataManager.getAppData().setCurrentUser(user);
                        dataManager.saveData();
                    }
                }

                @Override
                public void onError(int code, String title, String errorMessage) {
                }
            });
        }
    }
}
