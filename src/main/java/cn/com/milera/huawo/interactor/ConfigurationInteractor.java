/*
 * Declares one operation that loads configuration and reports through a GeneralCallback.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.GeneralCallback;

public interface ConfigurationInteractor extends InteractorBase {
    void loadConfiguration(GeneralCallback callback);
}
