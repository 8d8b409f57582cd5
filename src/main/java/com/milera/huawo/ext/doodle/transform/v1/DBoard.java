/*
 * Plain data holder for a board's width, height, alpha and color string.
 */
package com.milera.huawo.ext.doodle.transform.v1;

public class DBoard {

    public int width;
    public int height;
    public double alpha;
    public String color;

}
