package cn.com.milera.huawo.data;

import cn.com.milera.huawo.model.Photo;
import cn.com.milera.huawo.model.RequestBaseObj;

/**
 * The photo to draw on and, for a commissioned drawing, its order; orderId stays -1 for a free
 * drawing, which is then uploaded without order fields.
 */
public class DrawPadData extends RequestBaseObj {
    Photo photo;
    int orderId = -1;

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
