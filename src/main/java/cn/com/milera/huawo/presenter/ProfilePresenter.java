/*
 * Adds nothing beyond the shared presenter lifecycle.
 */
package cn.com.milera.huawo.presenter;

public interface ProfilePresenter extends PresenterBase {
}
