package com.milera.app;

import com.ixtenor.acommon.ext.mvp.CommonView;

/**
 * 所有 view 共有的一些接口
 */
public interface BaseView extends CommonView {

}
