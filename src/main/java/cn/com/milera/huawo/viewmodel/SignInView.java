/*
 * Entry screen callbacks that open either the login or the registration screen.
 */
package cn.com.milera.huawo.viewmodel;

public interface SignInView extends ViewModelBase {
    void navigateToLogin();
    void navigateToRegister();
}
