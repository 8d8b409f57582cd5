package com.milera.huawo.module.singletextpicker;

import com.milera.app.BaseView;

/**
 * Same contract as SimpleTextPickerView minus length bounds; the presenter trims the returned
 * text.
 */
public interface SingleTextPickerView extends BaseView {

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

}
