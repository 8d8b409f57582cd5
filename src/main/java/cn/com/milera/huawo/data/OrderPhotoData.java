/*
 * Carries the painter User chosen for a photo order, held until a caller replaces it through the
 * setter.
 */
package cn.com.milera.huawo.data;

import cn.com.milera.huawo.model.RequestBaseObj;
import cn.com.milera.huawo.model.User;

public class OrderPhotoData extends RequestBaseObj {
    public User getPainter() {
        return painter;
    }

    public void setPainter(User painter) {
        this.painter = painter;
    }

    User painter;

}
