/*
 * Declares actions on a viewed image. setImageType takes an integer type, and save takes a path.
 */
package cn.com.milera.huawo.presenter;

public interface ViewImagePresenter extends PresenterBase {
    void clickOnLike();
    void clickOnShare();
    void clickOnDraw();
    void clickOnUser();
    void clickOnMore();
    void delete();
    void save(String path);
    void report();
    void setImageType(int type);
}
