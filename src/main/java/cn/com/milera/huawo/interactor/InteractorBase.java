/*
 * Every interactor interface here extends this type, so each one can cancel its background tasks.
 */
package cn.com.milera.huawo.interactor;

public interface InteractorBase {
    public void cancelBackgroundTasks();
}
