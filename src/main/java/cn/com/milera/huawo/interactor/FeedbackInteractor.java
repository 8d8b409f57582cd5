/*
 * Declares submitting feedback text with contact details, reported through a GeneralCallback.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.GeneralCallback;

public interface FeedbackInteractor extends InteractorBase {
    void submitFeedback(String feedbackContent, String contactInfo, GeneralCallback callback);
}
