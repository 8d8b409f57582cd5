/*
 * Holds one action: the tool it uses and its list of points.
 */
package com.milera.huawo.ext.doodle.transform.v1;

import java.util.List;

public class DAction {

    public DTool tool;
    public List<DPoint> path;

}
