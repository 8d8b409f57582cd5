/*
 * Contract the rules presenter uses to make its screen go back.
 */
package com.milera.huawo.module.publishrewardoffered.readme;

import com.milera.app.BaseView;

public interface ReadmeView extends BaseView {
    boolean dispatchBack();
}
