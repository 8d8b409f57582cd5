/*
 * Gives the home fragment a search-style toolbar that adds nothing beyond ToolbarSearch's host
 * constructor.
 */
package com.milera.huawo.module.main.home;

import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarSearch;

public class MainHomeToolbar extends ToolbarSearch {

    public MainHomeToolbar(Toolbar.Host host) {
        super(host);
    }

}
