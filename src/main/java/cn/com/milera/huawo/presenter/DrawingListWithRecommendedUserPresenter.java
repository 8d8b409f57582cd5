/*
 * Adds loading of recommended users to a paged drawing list.
 */
package cn.com.milera.huawo.presenter;

public interface DrawingListWithRecommendedUserPresenter extends DrawingListPresenter{
    void loadRecommendedUsers();

}
