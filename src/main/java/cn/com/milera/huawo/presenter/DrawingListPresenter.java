/*
 * Adds refreshing and paging to the per-drawing actions of DrawingPresenter.
 */
package cn.com.milera.huawo.presenter;

public interface DrawingListPresenter extends DrawingPresenter{
    void refreshDrawings();
    void loadMoreDrawings();

}
