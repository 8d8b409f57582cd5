/*
 * Placeholder that SingleChatActivity shows while the peer's profile is fetched. It wires a
 * toolbar back button and a swipe-to-refresh gesture to SingleChatLoadingPresenter. It also
 * implements SingleChatLoadingView, so the presenter can read the target id, toggle the spinner
 * and hand a fetched User back. Calls that reach the activity go through
 * SystemUtil.getActivityFromFragment and fall back when the fragment is detached or hosted
 * elsewhere.
 */
package com.milera.huawo.module.chat.singlechat.loading;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.SystemUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseFragment;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.chat.singlechat.SingleChatActivity;

public class SingleChatLoadingFragment extends BaseFragment implements SingleChatLoadingView {

    /**
     * Arguments stay empty; the target id comes from the host activity instead.
     */
    public static SingleChatLoadingFragment newInstance() {
        Bundle args = new Bundle();

        SingleChatLoadingFragment fragment = new SingleChatLoadingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ToolbarAdapter mToolbarAdapter;

    private SingleChatLoadingPresenter mDefaultPresenter;
    private SwipeRefreshLayout mRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_module_chat_singlechat_loading_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbarAdapter = new ToolbarAdapter(new Toolbar.FragmentHost(this));
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is created at the end of onViewCreated, so both listeners guard
                // against null.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mRefreshLayout = ViewUtil.findViewByID(view, R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.refresh();
                }
            }
        });

        // Created last, after mRefreshLayout is assigned, so showRefresh from the first fetch can
        // reach the spinner.
        mDefaultPresenter = addAutoCloseRef(new SingleChatLoadingPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public boolean dispatchBack() {
        // Forwards to the activity's onBackPressed, which routes through its own presenter to
        // SingleChatActivity.dispatchBack. Returns false when detached.
        Activity activity = SystemUtil.getActivityFromFragment(this);
        if (activity != null) {
            activity.onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getTargetUserId() {
        // Returns 0 when not hosted by SingleChatActivity, and doRefresh then requests user 0.
        Activity activity = SystemUtil.getActivityFromFragment(this);
        if (activity instanceof SingleChatActivity) {
            return ((SingleChatActivity) activity).getTargetUserId();
        } else {
            return 0;
        }
    }

    @Override
    public void showRefresh() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideRefresh() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void startChat(User user) {
        // Asks the activity to replace this fragment with the chat fragment; nothing happens if
        // the host is another activity.
        Activity activity = SystemUtil.getActivityFromFragment(this);
        if (activity instanceof SingleChatActivity) {
            ((SingleChatActivity) activity).startChat(user);
        }
    }
}
