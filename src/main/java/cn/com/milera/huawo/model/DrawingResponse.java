/*
 * Response body that carries a single drawing under the JSON key "drawing".
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

public class DrawingResponse extends ResponseBase {
    @SerializedName("drawing")
    Drawing drawing;

    public Drawing getDrawing() {
        return drawing;
    }

    public void setDrawing(Drawing drawing) {
        this.drawing = drawing;
    }
}
