/*
 * Tells the image-view page which Drawing to open and whether to treat it as a photo or a
 * painting; the only constructor sets both together.
 */
package cn.com.milera.huawo.data;

import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.RequestBaseObj;

public class ViewImagePageData extends RequestBaseObj {


    //是否是打开的绘画 or 原图

    public ViewImagePageData(int pageType, Drawing drawing) {
        this.pageType = pageType;
        this.drawing = drawing;
    }

    /**
     * pageType is expected to match one of these values, but setPageType does not restrict it to
     * them.
     */
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_PAINT = 1;

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    private int pageType;
    private Drawing drawing;

    public Drawing getDrawing() {
        return drawing;
    }

    public void setDrawing(Drawing drawing) {
        this.drawing = drawing;
    }
}
