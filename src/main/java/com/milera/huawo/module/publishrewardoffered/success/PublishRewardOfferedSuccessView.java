/*
 * Contract the publish-success presenter uses to make its screen navigate back.
 */
package com.milera.huawo.module.publishrewardoffered.success;

import com.milera.app.BaseView;

public interface PublishRewardOfferedSuccessView extends BaseView {
    boolean dispatchBack();
}
