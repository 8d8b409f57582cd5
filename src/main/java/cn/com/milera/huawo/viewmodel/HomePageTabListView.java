/*
 * Home page tab list: a drawing list that can also show recommended drawers.
 */
package cn.com.milera.huawo.viewmodel;

import android.support.annotation.Nullable;

import cn.com.milera.huawo.model.User;

import java.util.ArrayList;

public interface HomePageTabListView extends DrawingListView {
    /**
     * The list is marked Nullable, so a null must be accepted.
     */
    void setRecommendedDrawerList(@Nullable ArrayList<User> recommendedDrawerList);
}
