/*
 * Profile tab contract that extends the drawing list with three separate collections: selfies,
 * drawings and likes. Each collection has its own show, set, add and clear method, so the three
 * lists are handled independently. It also declares navigation to photo selection, following and
 * fans.
 */
package cn.com.milera.huawo.viewmodel;

import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.User;

import java.util.ArrayList;

public interface ProfileTabView extends DrawingListView {

    /**
     * The boolean flag is set together with the user in one call.
     */
    void setUser(User user, boolean isThisUser);

    void showSelfies();

    void showDrawings();

    void showLikes();

    void setSelfies(ArrayList<Drawing> arrayList);

    void setDrawings(ArrayList<Drawing> arrayList);

    void setLikes(ArrayList<Drawing> arrayList);

    /**
     * The add methods take the same list type as their set counterparts above.
     */
    void addSelfies(ArrayList<Drawing> arrayList);

    void addDrawings(ArrayList<Drawing> arrayList);

    void addLikes(ArrayList<Drawing> arrayList);

    void clearSelfies();

    void clearDrawings();

    void clearLikes();

    void navigateToSelectPhoto();

    void navigateToFollowing();

    void navigateToFans();
}
