/*
 * Callback with no success payload that declares its own onError instead of extending Callback.
 */
package cn.com.milera.huawo.interactor.callback;

public interface GeneralCallback {

    void onSuccess();

    void onError(int code, String title, String errorMessage);

}
