/*
 * Location input callbacks to start locating and to navigate back.
 */
package cn.com.milera.huawo.viewmodel;

public interface InputUserLocationView extends ViewModelBase {
    void locate();

    void navigateBack();
}
