/*
 * Callbacks through which the publish presenter opens either publish flow or closes the panel.
 */
package com.milera.huawo.module.main.publish;

import com.milera.app.BaseView;

public interface MainPublishView extends BaseView {
    void openPublishSelectPhoto();

    void openPublishTakeself();

    void dismissSelf();
}
