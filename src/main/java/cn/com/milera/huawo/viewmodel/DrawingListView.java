/*
 * Shared contract for screens that list drawings; HomePageTabListView and ProfileTabView extend
 * it. Whole lists and appended pages arrive as ArrayList of Drawing, and a clear call takes no
 * argument. Each per-drawing action receives the Drawing it acts on, while the comment and
 * edit-profile hooks take none. A view can also store and return a parent ViewModelBase.
 */
package cn.com.milera.huawo.viewmodel;

import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.User;

import java.util.ArrayList;

public interface DrawingListView extends ViewModelBase {

    /**
     * Takes the same list type as addDrawingList, so callers choose between them for a first page
     * and for later pages.
     */
    void setDrawingList(ArrayList<Drawing> arrayList);

    void addDrawingList(ArrayList<Drawing> arrayList);

    void setAccountHolder(User user);

    void navigateToDrawPad(Drawing drawing);

    void savePaint(Drawing drawing);

    void savePhoto(Drawing drawing);

    void navigateToComment();

    void shareDrawing(Drawing drawing);

    void showMoreOptions(Drawing drawing);

    void navigateToUser(User user);

    void navigateToEditProfile();

    void clearDrawingList();

    void photoDeleted();

    void paintDeleted();

    void refreshList();

    void navigateToPhoto(Drawing drawing);

    void navigateToPaint(Drawing drawing);

    void refreshContent();

    /**
     * The parent is typed as plain ViewModelBase, so reaching methods of a more specific view
     * needs a cast.
     */
    void setParentView(ViewModelBase parentView);

    ViewModelBase getParentView();
}
