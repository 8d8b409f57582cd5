package com.milera.huawo.ext.doodle;

import java.util.ArrayList;

/**
 * 绘制数据: 画布大小, 背景颜色, 以及按顺序记录的每一笔.
 *
 * Stored as is with Gson as the draft of a drawing, so the field names are the storage format.
 * Sizes and points are in canvas pixels.
 */
public class DoodleData {

    public int width;
    public int height;
    /**
     * ARGB
     */
    public int backgroundColor;
    /**
     * may be null
     */
    public ArrayList<DrawStepData> drawStepDatas;

    public static class DrawStepData {
        public static final int TYPE_POINT = 2;
        public static final int TYPE_LINE = 3;

        public int type;
        /**
         * x, y in turn
         */
        public ArrayList<Float> points;
        public BrushData brushData;
    }

    public static class BrushData {
        public static final int TYPE_PENCIL = 2;
        public static final int TYPE_ERASER = 4;

        public int type;
        /**
         * the colour's own alpha is not used, the alpha is kept in alpha
         */
        public int color;
        /**
         * stroke width in canvas pixels
         */
        public float size;
        /**
         * 0..255
         */
        public int alpha;
    }

}
