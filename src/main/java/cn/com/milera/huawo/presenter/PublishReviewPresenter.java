/*
 * Declares sending one comment string.
 */
package cn.com.milera.huawo.presenter;

public interface PublishReviewPresenter extends PresenterBase {
    void sendComment(String comment);
}
