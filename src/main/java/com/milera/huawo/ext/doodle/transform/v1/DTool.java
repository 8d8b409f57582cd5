/*
 * Plain data holder for tool settings: size, color string, alpha and type string.
 */
package com.milera.huawo.ext.doodle.transform.v1;

public class DTool {

    public double size;
    public String color;
    public double alpha;
    public String type;

}
