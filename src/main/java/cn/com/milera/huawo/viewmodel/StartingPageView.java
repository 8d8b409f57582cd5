/*
 * Starting screen callbacks that lead to either the home or the login screen.
 */
package cn.com.milera.huawo.viewmodel;

public interface StartingPageView extends ViewModelBase {
    void navigateToHome();

    void navigateToLogin();
}
