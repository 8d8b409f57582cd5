/*
 * Presenter base that delivers onPrepared through the parent's runAfterInit, on the UI thread by
 * default, and holds one SimpleEventTag built with 500L.
 */
package com.milera.app;

import com.ixtenor.acommon.ext.mvp.CommonPresenter;
import com.ixtenor.acommon.lang.SimpleEventTag;

public abstract class BasePresenter<V extends BaseView> extends CommonPresenter<V> {

    private final SimpleEventTag mSimpleEventTag = new SimpleEventTag(500L);

    public BasePresenter(final V view) {
        super(view);
    }

    public SimpleEventTag getSimpleEventTag() {
        return mSimpleEventTag;
    }

    /**
     * 准备完毕后该使用的一些方法 (比如获取数据等)
     */
    public void postPrepare() {
        postPrepare(true);
    }

    /**
     * Subclasses override onPrepared; the flag is passed straight to runAfterInit.
     */
    public void postPrepare(boolean runOnUi) {
        runAfterInit(runOnUi, new Runnable() {
            @Override
            public void run() {
                onPrepared();
            }
        });
    }

    public void onPrepared() {
    }

}
