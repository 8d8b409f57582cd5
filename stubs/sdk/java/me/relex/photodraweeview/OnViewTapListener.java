// Stand-in for the PhotoDraweeView library's OnViewTapListener (me.relex.photodraweeview): told of
// a single tap on the view. Replaces the PhotoDraweeView library, which is not served.
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
