/*
 * Name input screen whose only callback of its own navigates back.
 */
package cn.com.milera.huawo.viewmodel;

public interface InputUserNameView extends ViewModelBase {
    void navigateBack();
}
