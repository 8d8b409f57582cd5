/*
 * Adds profile tabs to the drawing actions. There are three content tabs (my drawings, selfies and
 * likes), each with its own load-more call. refreshContents reloads the shown content, and click
 * methods open related pages.
 */
package cn.com.milera.huawo.presenter;

public interface ProfileTabPresenter extends DrawingPresenter {
    void showTabMyDrawings();
    void showTabSelfies();
    void clickOnEdit();
    void clickOnFollowing();
    void clickOnFans();
    void clickOnLocations();
    void clickOnOrder();
    void showMyLikes();
    void loadMoreSelfies();
    void loadMoreMyDrawings();
    void loadMoreLikes();
    void refreshContents();


}
