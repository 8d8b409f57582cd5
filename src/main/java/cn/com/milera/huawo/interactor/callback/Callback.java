/*
 * Shared failure contract that the typed callbacks extend, giving each a numeric code, a title and
 * a message.
 */
package cn.com.milera.huawo.interactor.callback;

public interface Callback {

    void onError(int code, String title, String errorMessage);

}
