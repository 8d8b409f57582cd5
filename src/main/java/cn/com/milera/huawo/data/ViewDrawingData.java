/*
 * Carries the single Drawing shown by the drawing-view page, kept as set until replaced through
 * the setter.
 */
package cn.com.milera.huawo.data;

import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.RequestBaseObj;

public class ViewDrawingData extends RequestBaseObj {
    Drawing drawing;

    public Drawing getDrawing() {
        return drawing;
    }

    public void setDrawing(Drawing drawing) {
        this.drawing = drawing;
    }

}
