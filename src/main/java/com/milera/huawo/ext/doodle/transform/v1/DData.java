/*
 * Top-level data holder with a version number, one board and a list of actions.
 */
package com.milera.huawo.ext.doodle.transform.v1;

import java.util.List;

public class DData {

    public int version;
    public DBoard board;
    public List<DAction> actions;

}
