/*
 * On submit, checks the picker's text against the view's minimum and maximum lengths. It either
 * shows a toast or has the view finish with the text, and it forwards back presses to the view's
 * dispatchBack. Both actions run through runAfterInit and go ahead only when
 * getSimpleEventTag().mark accepts the shared mEventClick tag.
 */
package com.milera.huawo.module.simpletextpicker;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;
import com.milera.app.ToastUtil;

public class SimpleTextPickerPresenter extends BasePresenter<SimpleTextPickerView> {

    /**
     * Back and submit share this one tag, so both pass through the same mark check.
     */
    private final EventTag mEventClick = EventTag.newTag();

    public SimpleTextPickerPresenter(SimpleTextPickerView view) {
        super(view);
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SimpleTextPickerView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SimpleTextPickerView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    dispatchSubmit();
                }
            }
        });
    }

    private boolean dispatchSubmit() {
        SimpleTextPickerView view = getView();
        if (view != null) {
            String inputText = view.getInputText();
            // A null text counts as length 0. The text is not trimmed, so spaces count toward the
            // limits.
            int inputLength = inputText == null ? 0 : inputText.length();

            int min = view.getMinInputTextLength();
            int max = view.getMaxInputTextLength();
            // A positive max is raised to min again here, so the check does not depend on the view
            // having done it; 0 stays no limit.
            max = max > 0 ? Math.max(max, min) : 0;

            // The checks run in this order and the first match wins. Example: with min 3 and max
            // 5, a length of 2 shows the "not less than 3" message, a length of 6 shows the "not
            // greater than 5" message, and a length of 4 finishes.
            if (min == 1 && inputLength == 0) {
                ToastUtil.showMessage("输入内容不能为空");
            } else if (min > 0 && inputLength < min) {
                ToastUtil.showMessage("输入内容长度不能少于" + min);
            } else if (max > 0 && inputLength > max) {
                ToastUtil.showMessage("输入内容长度不能大于" + max);
            } else {
                view.finishWithResult(inputText);
                return true;
            }
        }
        return false;
    }

}
