/*
 * Shows a static rules screen whose only action is leaving it, through the toolbar back button,
 * the submit view or the system back key. All three routes call the presenter's onBackClick, which
 * calls back into dispatchBack to do the real back navigation.
 */
package com.milera.huawo.module.publishrewardoffered.readme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

public class ReadmeActivity extends BaseActivity implements ReadmeView {

    public static Intent startIntent(Context context){
        Intent starter = new Intent(context, ReadmeActivity.class);
        return starter;
    }

    private ToolbarAdapter mToolbarAdapter;
    private ReadmePresenter mDefaultPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_publishrewardoffered_readme_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("悬赏规则");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is assigned only at the end of onCreate, after these listeners are
                // installed, so each listener checks for null.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        View confirm = ViewUtil.findViewByID(this, R.id.submit);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mDefaultPresenter = addAutoCloseRef(new ReadmePresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public boolean dispatchBack() {
        // Calls the superclass directly, because this class's onBackPressed is redirected to the
        // presenter and would loop back instead of closing.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // System back goes through the presenter, so it passes the same gate as the toolbar and
        // submit clicks.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

}
