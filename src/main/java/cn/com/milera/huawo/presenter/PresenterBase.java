/*
 * Declares the lifecycle hooks every presenter shares: saving, refreshing views, clearing data and
 * cancelling background work.
 */
package cn.com.milera.huawo.presenter;

public interface PresenterBase {
    void saveData();
    void refreshViews();
    void clearData();
    void cancelBackgroundTasks();
}
