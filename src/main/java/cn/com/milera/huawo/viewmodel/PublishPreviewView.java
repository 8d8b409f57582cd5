/*
 * Publish preview callbacks that set the Drawing and deliver a finished comment string.
 */
package cn.com.milera.huawo.viewmodel;

import cn.com.milera.huawo.model.Drawing;

public interface PublishPreviewView extends ViewModelBase {
    void setDrawing(Drawing drawing);

    void commentComplete(String comment);

}
