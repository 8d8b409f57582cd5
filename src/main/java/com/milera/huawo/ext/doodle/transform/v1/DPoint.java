/*
 * Plain data holder for one point: a long field l plus x and y doubles.
 */
package com.milera.huawo.ext.doodle.transform.v1;

public class DPoint {

    public long l;
    public double x;
    public double y;

}
