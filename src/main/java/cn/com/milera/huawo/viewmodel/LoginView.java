/*
 * Login screen callbacks to open the home screen or the forgotten-password flow.
 */
package cn.com.milera.huawo.viewmodel;

public interface LoginView extends ViewModelBase {
    void navigateToHome();

    void navigateToForgetPassword();
}
