/*
 * Base fragment for the reward detail screens: once its view exists, it builds a toolbar with a
 * back button, the title "悬赏详情" and a "悬赏规则" rules link. It reaches the hosting detail activity
 * both for back handling and for the loaded reward. Subclasses may use mToolbarAdapter between
 * onViewCreated and onDestroyView, and may override onBackClick and showMore.
 */
package com.milera.huawo.module.rewardoffereddetail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CheckResult;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.SystemUtil;
import com.milera.app.BaseFragment;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.publishrewardoffered.readme.ReadmeActivity;

public class RewardOfferedBaseFragment extends BaseFragment {

    private final SimpleEventTag mSimpleEventTag = new SimpleEventTag();
    private final EventTag mEventClick = EventTag.newTag();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is rebuilt on each view creation and cleared in onDestroyView, so it is null
        // whenever the fragment has no view.
        mToolbarAdapter = new ToolbarAdapter(new Toolbar.FragmentHost(this));

        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        mToolbarAdapter.setTitle("悬赏详情");

        mToolbarAdapter.setMore("悬赏规则");
        mToolbarAdapter.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showMore runs only when mark accepts this fragment's own click tag.
                if (mSimpleEventTag.mark(mEventClick)) {
                    showMore(v);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mToolbarAdapter = null;
    }

    /**
     * Back goes through the activity's onBackPressed, which hands it to the presenter; under any
     * other host activity the click does nothing.
     */
    protected void onBackClick() {
        FragmentActivity activity = SystemUtil.getActivityFromFragment(this);
        if (activity instanceof RewardOfferedDetailActivity) {
            ((RewardOfferedDetailActivity) activity).onBackPressed();
        }
    }

    protected void showMore(View v) {
        Context context = v.getContext();
        context.startActivity(ReadmeActivity.startIntent(context));
    }

    /**
     * Returns null when the host is not a RewardOfferedDetailActivity or when that activity has
     * not yet stored a detail.
     */
    @CheckResult
    protected OrdersRewardOffered getDetail() {
        FragmentActivity activity = SystemUtil.getActivityFromFragment(this);
        if (activity instanceof RewardOfferedDetailActivity) {
            return ((RewardOfferedDetailActivity) activity).getDetail();
        }
        return null;
    }

    protected ToolbarAdapter mToolbarAdapter;

}
