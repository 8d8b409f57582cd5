/*
 * Shows the detail of one drawing by hosting a FeedFragment under a toolbar. The drawing id from
 * the intent and the class name of FeedAdapterDividerSmall are passed to the fragment as Extras.
 * The fragment is added only when no fragment with a tag built from that id is present. Both back
 * paths call DrawingDetailPresenter.onBackClick, which then calls dispatchBack.
 */
package com.milera.huawo.module.drawingdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.com.milera.huawo.R;

import com.milera.huawo.ext.Extras;
import com.milera.huawo.ext.feed.FeedAdapterDividerSmall;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.feed.FeedPresenterDrawingDetail;
import com.milera.huawo.ext.host.AbsExtHostActivity;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

public class DrawingDetailActivity extends AbsExtHostActivity implements DrawingDetailView {

    private ToolbarAdapter mToolbarAdapter;

    private int mDrawingId;

    private DrawingDetailPresenter mDefaultPresenter;

    public static Intent startIntent(Context context, int drawingId) {
        Intent starter = new Intent(context, DrawingDetailActivity.class);
        starter.putExtra("extra.DRAWING_ID", drawingId);
        return starter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set to -1 when the extra is missing. That value still goes into the fragment tag and the
        // extras.
        mDrawingId = getIntent().getIntExtra("extra.DRAWING_ID", -1);
        setContentView(R.layout.zcool_hw_module_drawingdetail_activity);
        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("详情");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        // The tag contains the drawing id. After the activity is recreated, FragmentManager
        // restores the earlier fragment under this tag, and this check keeps a second one from
        // being added.
        String fragmentTag = "drawingdetail_activity_" + mDrawingId;
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            // The adapter class is passed by name as a string, together with the drawing id.
            fm.beginTransaction().replace(
                    R.id.zcool_hw_content,
                    FeedFragment.newInstance(
                            FeedPresenterDrawingDetail.class,
                            new Extras.Builder()
                                    .putInt("extra.DRAWING_ID", mDrawingId)
                                    .putString("extra.FEED_ADAPTER_CLASS", FeedAdapterDividerSmall.class.getName())
                                    .build()
                    ), fragmentTag
            ).commit();
        }

        // Assigned only after the fragment setup. Back taps that come earlier are skipped by the
        // null checks.
        mDefaultPresenter = addAutoCloseRef(new DrawingDetailPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    /**
     * Goes straight to super.onBackPressed, because the override below only forwards the press to
     * the presenter.
     */
    @Override
    public boolean dispatchBack() {
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

}
