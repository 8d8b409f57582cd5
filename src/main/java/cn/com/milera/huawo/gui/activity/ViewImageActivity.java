/*
 * Shows a drawing's images full screen in a swipeable pager. The drawing and the starting page
 * type come from the shared app data held by the application context, not from the intent. The
 * adapter makes one ViewImageFragment per image: type 0 when a photo is present and type 1 for the
 * other image. The start page follows the stored page type.
 */
package cn.com.milera.huawo.gui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.gui.fragments.ViewImageFragment;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.presenter.PresenterBase;

public class ViewImageActivity extends ActivityBase {

    /**
     * Read once in initializeView. The adapter reads it on every count and page request, so it
     * must be set before the adapter is attached.
     */
    Drawing drawing;

    ViewPager viewPager;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_view_image;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        hideStatusBar();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        int currentType = ((DataManager) getApplicationContext()).getAppData().getViewImagePageData().getPageType();
        drawing = ((DataManager) getApplicationContext()).getAppData().getViewImagePageData().getDrawing();

        ScreenSlidePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side alive, so with at most two pages both stay created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Any nonzero page type selects the second page.
        if (currentType == 0) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected PresenterBase getPresenter() {
        return null;
    }

    @Override
    protected void resumePresenter() {

    }

    /**
     * Maps pager positions to fragment types, based on which images the drawing holds.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {


        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ViewImageFragment fragment;
            // With a single page the position is ignored and the type depends on which image
            // exists: no photo gives type 1, a photo gives type 0.
            if (getCount() == 1) {
                fragment = drawing.getPhoto() == null ? ViewImageFragment.newInstance(1) : ViewImageFragment.newInstance(0);
            } else {
                Log.d("Type Position", "" + position);
                fragment = position == 0 ? ViewImageFragment.newInstance(0) : ViewImageFragment.newInstance(1);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Zero pages with no drawing or with neither image, two when both photo and url are
            // set, otherwise one. For example, a url with a null photo gives 1.
            return drawing != null && (drawing.getPhoto() != null || drawing.getUrl() != null) ? (drawing.getUrl() != null && drawing.getPhoto() != null ? 2 : 1) : 0;
        }
    }
}
