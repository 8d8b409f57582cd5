package com.milera.huawo.module.main;

import com.milera.app.BaseView;

public interface MainView extends BaseView {

    /**
     * 显示首页
     */
    void showHome();

    /**
     * 当前是否正在显示首页
     */
    boolean isHomeShown();

    /**
     * 显示发布页
     */
    void showPublish();

    /**
     * 隐藏发布页
     */
    void hidePublish();

    /**
     * 当前是否正在显示发布页
     */
    boolean isPublishShown();

    /**
     * 显示个人中心
     */
    void showProfile();

    /**
     * 当前是否正在显示个人中心
     */
    boolean isProfileShown();

    /**
     * Opened by the presenter when the session user's username is empty.
     */
    void openToFillSessionUsername();

    /**
     * 分发返回按钮点击
     * @return 如果返回 true 表示有返回事件被处理，否则返回 false
     */
    boolean dispatchBack();

    /**
     * Called when the session is not valid.
     */
    void finishView();

}
