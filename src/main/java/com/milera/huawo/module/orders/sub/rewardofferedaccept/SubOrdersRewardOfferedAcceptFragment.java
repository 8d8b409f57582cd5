/*
 * Hosts a single feed of reward offers inside the orders pages. newInstance records which orders
 * option this page is. The constructor fixes the feed presenter class and the empty text, and
 * onViewCreated puts a FeedFragment built from them into the content container. A subclass reuses
 * the layout and the embedding by passing its own presenter and text through the protected
 * constructor.
 */
package com.milera.huawo.module.orders.sub.rewardofferedaccept;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;

import com.milera.huawo.ext.Extras;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.feed.FeedPresenter;
import com.milera.huawo.module.orders.sub.AbsSubOrdersBaseFragment;

/**
 * The reward offers the signed-in user took part in, in one feed under the orders toolbar. The
 * offers the user published use the same page with their own list.
 */
public class SubOrdersRewardOfferedAcceptFragment extends AbsSubOrdersBaseFragment {

    public static SubOrdersRewardOfferedAcceptFragment newInstance() {
        Bundle args = new Bundle();
        // EXTRAS_OPTIONS_INDEX comes from the base class and carries which orders option this page
        // is; this page uses the accept option.
        args.putInt(EXTRAS_OPTIONS_INDEX, OPTIONS_INDEX_ACCEPT_REWARDOFFERED);
        SubOrdersRewardOfferedAcceptFragment fragment = new SubOrdersRewardOfferedAcceptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private final Class<? extends FeedPresenter> mFeedPresenterClass;
    private final String mEmptyText;

    public SubOrdersRewardOfferedAcceptFragment() {
        this(FeedPresenterSubOrdersRewardOfferedAccept.class, "没有揭榜的悬赏");
    }

    protected SubOrdersRewardOfferedAcceptFragment(Class<? extends FeedPresenter> feedPresenterClass, String emptyText) {
        mFeedPresenterClass = feedPresenterClass;
        mEmptyText = emptyText;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_module_orders_sub_rewardoffered_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the fragment is recreated, the child fragment manager restores the earlier
        // FeedFragment on its own. A new one is therefore added only while the container is empty;
        // adding it again would stack a second feed.
        if (getChildFragmentManager().findFragmentById(R.id.zcool_hw_content) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.zcool_hw_content, FeedFragment.newInstance(mFeedPresenterClass,
                            new Extras.Builder().putString("extra.EMPTY_TEXT", mEmptyText).build()))
                    .commit();
        }
    }

}
