/*
 * The contract the feedback presenter drives: the screen actions it triggers and the two form
 * values it reads.
 */
package com.milera.huawo.module.feedback;

import com.milera.app.BaseView;

public interface FeedbackView extends BaseView {
    void showTypeSelector();

    void closeSelf();

    void showLoadingDialog(String message);

    void hideLoadingDialog();

    String getFeedbackType();
    String getContentInput();

    boolean dispatchBack();
}
