// Stand-in for the ViewPagerIndicator library's CirclePageIndicator (com.viewpagerindicator): a row
// of dots, one per page of a ViewPager, the current page's filled. Replaces a library that is not
// served.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * setViewPager takes a pager without an adapter, where the library throws; the dots ignore XML
 * attributes (fixed grays, 4dp radius), and the filled dot moves only on page selection, not while
 * scrolling.
 */
public class CirclePageIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        float radius = Math.min(getHeight() / 2f, 4 * getResources().getDisplayMetrics().density);
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            boolean current = i == mViewPager.getCurrentItem();
            mPaint.setStyle(current ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(current ? Color.DKGRAY : Color.GRAY);
            canvas.drawCircle(x + i * step, y, radius, mPaint);
        }
    }
}
