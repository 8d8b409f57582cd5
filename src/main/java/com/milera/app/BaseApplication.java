package com.milera.app;

import android.app.Application;

/**
 * Empty base; MainApplication extends it for startup work.
 */
public class BaseApplication extends Application {

}
