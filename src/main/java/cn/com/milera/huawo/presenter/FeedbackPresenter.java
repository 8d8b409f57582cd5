/*
 * Declares sending feedback text along with an account string.
 */
package cn.com.milera.huawo.presenter;

public interface FeedbackPresenter extends PresenterBase {
    void sendFeedback(String feedbackContent, String googleAccount);
}
