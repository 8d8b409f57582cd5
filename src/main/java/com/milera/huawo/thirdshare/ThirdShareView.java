/*
 * Builds a ThirdShareFragment for the content and shows it through the given manager under this
 * class's tag.
 */
package com.milera.huawo.thirdshare;

import android.support.v4.app.FragmentManager;

import com.milera.huawo.thirdshare.view.ShareContent;
import com.milera.huawo.thirdshare.view.ThirdShareFragment;

/**
 * Opens the share picker for the given content.
 */
public class ThirdShareView {

    private static final String TAG = "ThirdShareView";

    public static void show(FragmentManager fragmentManager, ShareContent shareContent) {
        ThirdShareFragment.newInstance(shareContent).show(fragmentManager, TAG);
    }
}
