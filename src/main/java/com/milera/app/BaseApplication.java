package com.milera.app;

import cn.com.milera.huawo.util.HuawoApplication;

/**
 * Base of MainApplication, which does the startup work. Being a HuawoApplication, it is also the
 * DataManager of the older screens.
 */
public class BaseApplication extends HuawoApplication {

}
