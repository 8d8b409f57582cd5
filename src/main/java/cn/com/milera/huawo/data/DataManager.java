/*
 * Declares the app's data store: it gives access to the AppData session object and the app
 * configuration, and it logs in, loads, saves and clears stored data. It also exposes the Picasso
 * memory cache and manages a temporary saved drawing bitmap together with its DrawPadData.
 */
package cn.com.milera.huawo.data;

import android.graphics.Bitmap;

import cn.com.milera.huawo.gui.activity.ActivityBase;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.model.User;

import com.squareup.picasso.LruCache;

public interface DataManager {

    AppData getAppData();

    void setLogin(User user, String token);

    /**
     * @return true 如果 loadData 执行过; false 尚未尝试读取数据
     */
    boolean isDataLoaded();

    /**
     * 读取本地保存的数据到内存
     */
    void loadData();

    void saveData();

    ConfigurationData getAppConfiguration();
    void parseAppConfiguration(String json);

    void clearData();

    LruCache getPicassoCache();

    void removeTemporaryBitmap();

    DrawPadData getSavedPhoto();

    boolean hasTemporarySavedDrawing();

    String getSavedBitmap();

    void saveTemporaryBitmap(ActivityBase activityBase,Bitmap bitmap, DrawPadData request, GeneralCallback callback);
}
