/*
 * On submit, trims the single picker's text and rejects empty or whitespace-only input with a
 * toast. Back presses are forwarded to the view's dispatchBack. Both actions run through
 * runAfterInit and the shared mEventClick tag check.
 */
package com.milera.huawo.module.singletextpicker;

import android.text.TextUtils;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;
import com.milera.app.ToastUtil;

public class SingleTextPickerPresenter extends BasePresenter<SingleTextPickerView> {

    private final EventTag mEventClick = EventTag.newTag();

    public SingleTextPickerPresenter(SingleTextPickerView view) {
        super(view);
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SingleTextPickerView view = getView();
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
                SingleTextPickerView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    dispatchSubmit();
                }
            }
        });
    }

    private boolean dispatchSubmit() {
        SingleTextPickerView view = getView();
        if (view != null) {
            String text = view.getInputText();
            if (text != null) {
                // Trimming first means input such as three spaces becomes empty and is rejected.
                // The trimmed text is what gets returned; for example, "  abc " comes back as
                // "abc".
                text = text.trim();
            }
            // isEmpty also covers a null text from the view.
            if (TextUtils.isEmpty(text)) {
                ToastUtil.showMessage("输入内容不能为空");
            } else {
                view.finishWithResult(text);
                return true;
            }
        }
        return false;
    }

}
