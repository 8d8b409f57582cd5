package com.milera.huawo.ext.doodle.transform;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtenor.acommon.lang.CommonLog;
import com.milera.huawo.ext.DisplayUtil;
import com.milera.huawo.ext.doodle.DoodleData;
import com.milera.huawo.ext.doodle.transform.v1.DAction;
import com.milera.huawo.ext.doodle.transform.v1.DBoard;
import com.milera.huawo.ext.doodle.transform.v1.DData;
import com.milera.huawo.ext.doodle.transform.v1.DPoint;
import com.milera.huawo.ext.doodle.transform.v1.DTool;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DoodleDataTransformLoader {
    private static final String TAG = "DoodleDataTransformLoader";

    /**
     * 数据的原始格式
     */
    public static String toDoodleDataSources(DoodleData doodleData) {
        // Stays null when conversion throws, for example on a stroke with an odd number of
        // coordinates.
        String result = null;
        try {
            result = V1.toDDataJson(doodleData);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Result holder that parse fills and load returns; doodleData is non-null only when status is
     * STATUS_OK.
     */
    public static class Transform {
        /**
         * 转换结果状态
         */
        public static final int STATUS_ERROR_UNKNOWN = 2;
        public static final int STATUS_ERROR_VERSION_UNSUPPORT = 1;
        public static final int STATUS_OK = 0;
        /**
         * Holds one of the STATUS_ constants above.
         */
        public int status;

        /**
         * 转换后的数据
         */
        public DoodleData doodleData;

        /**
         * 原始数据转换时的播放时长，仅当 status == STATUS_OK 时可用
         */
        public int duration = -1;
    }

    /**
     * Never throws and never returns null; on any failure the returned Transform has status
     * STATUS_ERROR_UNKNOWN and null doodleData.
     */
    public static Transform load(String doodleDataSources) {
        Transform transform = new Transform();
        try {
            V1.parse(doodleDataSources, transform);
            if (transform.status == Transform.STATUS_OK) {
                return transform;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Reached when parse threw or left any status other than OK, so both cases reach the
        // caller as STATUS_ERROR_UNKNOWN with null data.
        transform.status = Transform.STATUS_ERROR_UNKNOWN;
        transform.doodleData = null;
        return transform;
    }

    /**
     * 第一版
     */
    private static class V1 {

        private static final String TAG = "DoodleDataTransformLoader#V1";

        /**
         * Written to the l field of every point after the first when a stroke is exported.
         */
        private static final long DEFAULT_DELAY_MS = 6;

        /**
         * Keeps the RGB of the parsed string and replaces its alpha with the given 0–1 fraction,
         * e.g. "#ffa200" with 0.5 gives alpha 127.
         */
        private static int getColor(String colorString, double alpha) throws Throwable {
            int baseColor = getColor(colorString);
            int finalAlpha = getAlpha(alpha);
            return Color.argb(finalAlpha, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
        }

        private static int getAlpha(double a) throws Throwable {
            try {
                // Truncates rather than rounds: 0.5 gives 127, 1.0 gives 255.
                return Double.valueOf(255 * a).intValue();
            } catch (Throwable throwable) {
                CommonLog.e(TAG + " getAlpha " + a);
                throw throwable;
            }
        }

        private static int getColor(String colorString) throws Throwable {
            try {
                int color;
                if (colorString.startsWith("rgba(")) {
                    // Strips "rgba(" and the closing character, then splits; "rgba(255, 0, 0,
                    // 0.5)" yields r=255, g=0, b=0 and alpha 0.5 → 127, and the alpha must be a
                    // 0–1 fraction.
                    String[] splits = colorString.substring(5, colorString.length() - 1).split(",");
                    int a = getAlpha(Double.valueOf(splits[3].trim()));
                    int r = Integer.valueOf(splits[0].trim());
                    int g = Integer.valueOf(splits[1].trim());
                    int b = Integer.valueOf(splits[2].trim());
                    color = Color.argb(a, r, g, b);
                } else {
                    // Bare hex such as "ffa200" becomes "#ffa200" so Color.parseColor accepts it;
                    // parse failures are logged and rethrown.
                    if (!colorString.startsWith("#")) {
                        colorString = "#" + colorString;
                    }
                    color = Color.parseColor(colorString);
                }
                return color;
            } catch (Throwable throwable) {
                CommonLog.e(TAG + " getColor " + colorString);
                throw throwable;
            }
        }

        /**
         * 例如： #ffa200
         */
        private static String getRGBStringColor(int color) throws Throwable {
            // Drops the alpha byte and prints six upper-case hex digits, e.g. 0x80FFA200 →
            // "#FFA200"; alpha is stored separately via getPercentAlpha.
            return String.format("#%06X", (0xFFFFFF & color));
        }

        private static double getPercentAlpha(int alpha) throws Throwable {
            // Maps 0–255 to a 0–1 fraction, e.g. 255 → 1.0, 0 → 0.0.
            return alpha * 1.0 / 255;
        }

        private static String toDDataJson(DoodleData doodleData) throws Throwable {
            DData dData = toDData(doodleData);
            if (dData == null) {
                return null;
            }

            Gson gson = new Gson();
            // The anonymous TypeToken subclass supplies the DData type to Gson.
            Type type = new TypeToken<DData>() {
            }.getType();
            return gson.toJson(dData, type);
        }

        private static DData toDData(DoodleData doodleData) throws Throwable {
            DData dData = new DData();
            dData.version = 1;

            DBoard board = new DBoard();
            // Export uses a scale of 1, so board size and every coordinate are written as they
            // are.
            board.width = (int) (1 * 1.0f * doodleData.width);
            board.height = (int) (1 * 1.0f * doodleData.height);
            board.color = getRGBStringColor(doodleData.backgroundColor);
            // The background colour's alpha is split out into board.alpha because the colour
            // string carries only RGB.
            board.alpha = getPercentAlpha(Color.alpha(doodleData.backgroundColor));
            dData.board = board;

            List<DAction> actions = new ArrayList<>();

            // Null step data gives an empty action list rather than an error.
            if (doodleData.drawStepDatas != null) {
                for (DoodleData.DrawStepData drawStep : doodleData.drawStepDatas) {
                    DAction dAction = toDAction(drawStep, 1);
                    if (dAction != null) {
                        actions.add(dAction);
                    }
                }
            }

            dData.actions = actions;

            return dData;
        }

        /**
         * 返回 null 表示跳过当前转换
         */
        private static DAction toDAction(DoodleData.DrawStepData drawStepData, float scale) throws Throwable {
            // Null steps, steps without points, steps whose brush has no tool mapping and steps of
            // unknown type are all skipped by returning null.
            if (drawStepData == null) {
                return null;
            }

            if (drawStepData.points == null || drawStepData.points.size() <= 0) {
                CommonLog.d(TAG + " skip draw step null, empty points");
                return null;
            }

            DAction action = null;
            switch (drawStepData.type) {
                case 2:
                    // 仅绘制一个点的情况，绘制时线段的起点和终点设置为同一值
                    action = new DAction();
                    action.tool = toDTool(drawStepData.brushData, scale);
                    if (action.tool == null) {
                        CommonLog.d(TAG + " skip draw step data, null tool " + drawStepData.brushData);
                        return null;
                    }
                    action.path = new ArrayList<>();

                    DPoint dPoint = new DPoint();
                    // Only the first x, y pair is read; any further coordinates are ignored.
                    dPoint.x = drawStepData.points.get(0) * scale;
                    dPoint.y = drawStepData.points.get(1) * scale;
                    dPoint.l = 0;

                    action.path.add(dPoint);
                    action.path.add(dPoint);
                    break;
                case 3:
                    action = new DAction();
                    action.tool = toDTool(drawStepData.brushData, scale);
                    if (action.tool == null) {
                        CommonLog.d(TAG + " skip draw step data, null tool " + drawStepData.brushData);
                        return null;
                    }
                    action.path = new ArrayList<>();

                    boolean isFirstPoint = true;

                    // Coordinates must come in complete pairs; an odd count makes get(i + 1)
                    // throw, which aborts the whole export.
                    final int count = drawStepData.points.size();
                    // 点以 x, y 成对存放
                    for (int i = 0; i < count; i += 2) {
                        DPoint DPoint = new DPoint();
                        DPoint.x = drawStepData.points.get(i) * scale;
                        DPoint.y = drawStepData.points.get(i + 1) * scale;
                        // The first point gets 0 in l and every later one DEFAULT_DELAY_MS, so a
                        // 3-point stroke stores 0, 6, 6.
                        if (isFirstPoint) {
                            DPoint.l = 0;
                        } else {
                            DPoint.l = DEFAULT_DELAY_MS;
                        }

                        action.path.add(DPoint);

                        isFirstPoint = false;
                    }
                    break;
                // Action stays null, so the caller drops this step.
                default:
                    CommonLog.d(TAG + " skip draw step data, type:" + drawStepData.type);
            }

            return action;
        }

        /**
         * 返回 null 表示跳过当前转换
         */
        private static DTool toDTool(DoodleData.BrushData brushData, float scale) throws Throwable {
            // A null brush yields a null tool, which makes toDAction skip the step.
            if (brushData == null) {
                return null;
            }

            DTool tool = null;

            // Brush type 2 maps to tool "1" and brush type 4 to tool "2"; getBrushData applies the
            // reverse mapping on import.
            switch (brushData.type) {
                case 2:
                    tool = new DTool();
                    tool.type = "1";
                    tool.size = brushData.size * scale;
                    tool.alpha = getPercentAlpha(brushData.alpha);
                    tool.color = getRGBStringColor(brushData.color);
                    break;
                case 4:
                    tool = new DTool();
                    tool.type = "2";
                    tool.size = brushData.size * scale;
                    tool.alpha = getPercentAlpha(brushData.alpha);
                    tool.color = getRGBStringColor(brushData.color);
                    break;
            }

            // Null for any other brush type, again skipping the step.
            return tool;
        }

        private static void parse(String doodleDataSources, Transform transform) throws Throwable {
            // Reset first so every early return below leaves a failure status and no data.
            transform.status = Transform.STATUS_ERROR_UNKNOWN;
            transform.doodleData = null;
            transform.duration = -1;

            Gson gson = new Gson();
            Type type = new TypeToken<DData>() {
            }.getType();
            DData dData = gson.fromJson(doodleDataSources, type);

            // A null result from Gson, e.g. for empty input, counts as an unknown error.
            if (dData == null) {
                transform.status = Transform.STATUS_ERROR_UNKNOWN;
                return;
            }

            // Only version 1 is understood; other versions stop here, though load still reports
            // them as STATUS_ERROR_UNKNOWN.
            if (dData.version != 1) {
                transform.status = Transform.STATUS_ERROR_VERSION_UNSUPPORT;
                return;
            }

            int screenWidth = DisplayUtil.getScreenRealSize().x;
            // The board is fitted to the screen width, e.g. a 720-wide board on a 1080-pixel
            // screen gives scale 1.5.
            float scale = screenWidth * 1.0f / dData.board.width;

            DoodleData doodleData = new DoodleData();
            // Width ends up close to the screen width, and height keeps the board's aspect ratio:
            // 720×1280 at scale 1.5 becomes 1080×1920.
            doodleData.width = (int) (scale * dData.board.width);
            doodleData.height = (int) (scale * dData.board.height);
            // A missing board throws a NullPointerException, which load turns into
            // STATUS_ERROR_UNKNOWN.
            doodleData.backgroundColor = getColor(dData.board.color, dData.board.alpha);

            // 所有的绘制步骤时间累加
            int duration = 0;

            ArrayList<DoodleData.DrawStepData> drawStepDatas = new ArrayList<>();
            // A null actions list throws here and ends the same way.
            for (DAction action : dData.actions) {
                DoodleData.DrawStepData drawStepData = new DoodleData.DrawStepData();
                // Brush, type and points are all derived from the same action and scaled by the
                // same factor.
                drawStepData.brushData = getBrushData(action.tool, scale, dData);
                drawStepData.type = getDrawStepType(action);
                drawStepData.points = getPoints(action, scale);

                drawStepDatas.add(drawStepData);

                // Each action adds at least 1 unless its path is empty, e.g. paths of 1, 2 and 5
                // points add 1 + 1 + 4 = 6.
                duration += getSubStepDuration(action);
            }

            doodleData.drawStepDatas = drawStepDatas;

            transform.status = Transform.STATUS_OK;
            transform.doodleData = doodleData;
            transform.duration = duration;
        }

        /**
         * A path of n points counts n − 1 steps but never less than 1, so an exported single point
         * (two identical points) counts 1; an empty path counts 0.
         */
        private static int getSubStepDuration(DAction action) throws Throwable {
            int size = action.path.size();
            if (size == 0) {
                return 0;
            }
            return Math.max((size - 1), 1);
        }

        private static DoodleData.BrushData getBrushData(DTool dTool, float scale, DData dData) throws Throwable {
            // Tool "1" keeps its own colour and alpha; alpha 0.5 becomes 127.
            if ("1".equals(dTool.type)) {
                DoodleData.BrushData brushData = new DoodleData.BrushData();
                brushData.alpha = getAlpha(dTool.alpha);
                brushData.color = getColor(dTool.color);
                brushData.size = Double.valueOf(dTool.size * scale).floatValue();
                brushData.type = 2;
                return brushData;
            } else if ("2".equals(dTool.type)) {
                // Tool "2" takes its colour and alpha from the board instead of the tool, so it
                // draws in the background colour.
                DoodleData.BrushData brushData = new DoodleData.BrushData();
                brushData.alpha = getAlpha(dData.board.alpha);
                brushData.color = getColor(dData.board.color);
                brushData.size = Double.valueOf(dTool.size * scale).floatValue();
                brushData.type = 4;
                return brushData;
            }

            // Any other tool type aborts the whole parse.
            throw new IllegalArgumentException("unknown tool type " + dTool.type);
        }

        /**
         * Any non-empty path becomes type 3, so a single point exported as type 2 comes back as
         * type 3 with two identical points.
         */
        private static int getDrawStepType(DAction action) throws Throwable {
            int size = action.path.size();
            if (size == 0) {
                return 1;
            }
            return 3;
        }

        /**
         * Flattens the path into x, y pairs in order, each multiplied by scale, e.g. point (100,
         * 40) at scale 1.5 becomes 150, 60.
         */
        private static ArrayList<Float> getPoints(DAction action, float scale) throws Throwable {
            ArrayList<Float> floatList = new ArrayList<>();
            for (DPoint p : action.path) {
                floatList.add(Double.valueOf(p.x * scale).floatValue());
                floatList.add(Double.valueOf(p.y * scale).floatValue());
            }
            return floatList;
        }

    }
}
