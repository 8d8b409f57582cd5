/*
 * Defines what a feed page offers its presenter: the empty, refresh and load-more indicators,
 * replacing or appending data, a session tag, and extras looked up by key.
 */
package com.milera.huawo.ext.feed;

import com.milera.app.BaseView;

import java.util.List;

/**
 * feed 页面接口定义
 */
public interface FeedView extends BaseView{

    boolean hasInitValue();

    boolean isEmpty();

    boolean isForeground();

    void showEmptyView();

    void hideEmptyView();

    void showRefresh();

    void hideRefresh();

    void showLoadMore();

    void hideLoadMore();

    void setFeedData(int groupType, List list);

    void appendFeedData(int groupType, List list);

    Object getSessionTag();

    void setSessionTag(Object tag);

    /**
     * May return null; the presenters turn the result into text before using it.
     */
    Object getExtraParam(String key);

    /**
     * 标记 view 已经准备好了，可以开始初始化数据了
     */
    void initLazyData();

}
