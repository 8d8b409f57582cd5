package com.milera.huawo.module.ordernotice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.com.milera.huawo.R;

import com.milera.app.BaseActivity;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.feed.FeedPresenterOrderNotice;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

/**
 * 约画消息: the order notices of the signed-in user, opened from the order badge row.
 */
public class OrderNoticeActivity extends BaseActivity {

    public static Intent startIntent(Context context) {
        return new Intent(context, OrderNoticeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_ordernotice_activity);
        ToolbarAdapter toolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        toolbarAdapter.setTitle(R.string.order_box);
        toolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String fragmentTag = "ordernotice_activity";
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(fragmentTag) == null) {
            fm.beginTransaction().replace(R.id.zcool_hw_content,
                    FeedFragment.newInstance(FeedPresenterOrderNotice.class), fragmentTag).commit();
        }
    }

}
