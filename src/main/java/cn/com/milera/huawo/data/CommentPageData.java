/*
 * Carries the single Drawing that the comment page works on, stored and returned through its
 * getter and setter.
 */
package cn.com.milera.huawo.data;

import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.RequestBaseObj;

public class CommentPageData extends RequestBaseObj {
    Drawing drawing;

    public Drawing getDrawing() {
        return drawing;
    }

    public void setDrawing(Drawing drawing) {
        this.drawing = drawing;
    }

}
