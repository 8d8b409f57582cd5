/*
 * A toolbar with a title and back button above a FeedFragment list. The title, the feed presenter
 * class and the empty-list text are fixed at construction and read in onCreate. The public
 * constructor makes the notice screen with FeedPresenterNotice, and subclasses pass their own
 * values through the protected one. The list always uses FeedAdapterDividerSmall, passed by class
 * name in the fragment's extras.
 */
package com.milera.huawo.module.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.milera.huawo.R;

import com.milera.app.BaseActivity;
import com.milera.huawo.ext.Extras;
import com.milera.huawo.ext.feed.FeedAdapterDividerSmall;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.feed.FeedPresenter;
import com.milera.huawo.ext.feed.FeedPresenterNotice;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

/**
 * The signed-in user's notices: the order-notice badge row above the notice list. The order
 * notices use the same screen with their own list.
 */
public class NoticeActivity extends BaseActivity {

    public static Intent startIntent(Context context) {
        return new Intent(context, NoticeActivity.class);
    }

    private final String mTitle;
    private final Class<? extends FeedPresenter> mFeedPresenterClass;
    private final String mEmptyText;

    /**
     * Android creates activities through a public no-argument constructor, so the notice defaults
     * are set here.
     */
    public NoticeActivity() {
        this("通知", FeedPresenterNotice.class, "没有通知");
    }

    /**
     * For subclasses; onCreate reads these values, so they must be set when the object is built.
     */
    protected NoticeActivity(String title, Class<? extends FeedPresenter> feedPresenterClass, String emptyText) {
        mTitle = title;
        mFeedPresenterClass = feedPresenterClass;
        mEmptyText = emptyText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_notice_activity);

        ToolbarAdapter toolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        toolbarAdapter.setTitle(mTitle);
        toolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back button behaves like the system back.
                onBackPressed();
            }
        });

        // Only on first creation; after recreation the fragment manager restores the list
        // fragment, so it is not replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.zcool_hw_content, FeedFragment.newInstance(mFeedPresenterClass, new Extras.Builder()
                            .putString("extra.FEED_ADAPTER_CLASS", FeedAdapterDividerSmall.class.getName())
                            .putString("extra.EMPTY_TEXT", mEmptyText)
                            .build()))
                    .commit();
        }
    }

}
