/*
 * The contract the photo presenter uses to read the URL, display it and go back.
 */
package com.milera.huawo.module.largeimage;

import com.milera.app.BaseView;

public interface LargeImageView extends BaseView {
    String getPhotoUrl();

    void showPhoto(String photoUrl);

    boolean dispatchBack();
}
