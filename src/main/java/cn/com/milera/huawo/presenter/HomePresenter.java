/*
 * Declares the three tab switches of the home screen.
 */
package cn.com.milera.huawo.presenter;

public interface HomePresenter extends PresenterBase{
    void clickOnFollowsTab();
    void clickOnNewestTab();
    void clickOnSelectedTab();
}
