package com.milera.huawo.module.ordernotice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.milera.huawo.R;

import com.milera.app.BaseActivity;
import com.milera.huawo.ext.Extras;
import com.milera.huawo.ext.feed.FeedAdapterDividerSmall;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.feed.FeedPresenterOrderNotice;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

/**
 * The notices of the signed-in user's booked drawings (约画).
 */
public class OrderNoticeActivity extends BaseActivity {

    public static Intent startIntent(Context context) {
        return new Intent(context, OrderNoticeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_notice_activity);

        ToolbarAdapter toolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        toolbarAdapter.setTitle("约画通知");
        toolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.zcool_hw_content, FeedFragment.newInstance(FeedPresenterOrderNotice.class, new Extras.Builder()
                            .putString("extra.FEED_ADAPTER_CLASS", FeedAdapterDividerSmall.class.getName())
                            .putString("extra.EMPTY_TEXT", "没有约画通知")
                            .build()))
                    .commit();
        }
    }

}
