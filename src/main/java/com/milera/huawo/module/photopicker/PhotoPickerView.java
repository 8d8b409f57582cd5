/*
 * Declares what a photo picker screen exposes: an options panel to show, hide, query and label,
 * bucket display, and back handling.
 */
package com.milera.huawo.module.photopicker;

import com.milera.app.BaseView;

public interface PhotoPickerView extends BaseView {

    void showOptions();

    void hideOptions();

    boolean isOptionsShown();

    void showOptionsText(String optionText);

    void showBucketContent(String bucket);

    boolean dispatchBack();

}
