/*
 * Home page callbacks that switch between the new, follows and selected tabs.
 */
package cn.com.milera.huawo.viewmodel;

public interface HomePageView extends ViewModelBase {
    void showNewTab();

    void showFollowsTab();

    void showSelectedTab();
}
