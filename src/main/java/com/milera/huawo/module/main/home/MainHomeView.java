/*
 * Declares the calls MainHomePresenter makes into the home fragment: switching feed tabs, drawing
 * the notice badge, and opening search or notices.
 */
package com.milera.huawo.module.main.home;

import com.milera.app.BaseView;
import com.milera.huawo.data.BadgeManager;

public interface MainHomeView extends BaseView {

    void showFav();

    void showRecommend();

    void showLatest();

    void showRepay();

    void setNoticeNumber(BadgeManager.BadgeInfo badgeInfo);

    void openSearch();

    void openNotice();

}
