/*
 * Declares the initial data load of the starting page.
 */
package cn.com.milera.huawo.presenter;

public interface StartingPagePresenter extends PresenterBase {
    void loadData();
}
