package com.milera.huawo.module.simpletextpicker;

import com.milera.app.BaseView;

public interface SimpleTextPickerView extends BaseView {

    /**
     * 执行默认的返回行为: 一般为 finish
     *
     * @return true 表示处理成功, false 表示不接受处理
     */
    boolean dispatchBack();

    /**
     * 输入框的内容, 可能为 null
     */
    String getInputText();

    /**
     * 结束页面, 返回结果
     */
    void finishWithResult(String text);

    /**
     * A max of 0 means unlimited; the activity keeps max at least min.
     */
    int getMinInputTextLength();
    int getMaxInputTextLength();

}
