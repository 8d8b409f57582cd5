/*
 * Loading stage of the reward-offer detail. newInstance stores the offer id in the arguments, and
 * onCreateView only inflates the loading layout inside the base fragment.
 */
package com.milera.huawo.module.rewardoffereddetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;

/**
 * Shown while RewardOfferedDetailActivity loads the detail: the toolbar and a progress.
 */
public class RewardOfferedDetailLoadingFragment extends RewardOfferedBaseFragment {

    public static RewardOfferedDetailLoadingFragment newInstance(int rewardOfferedId) {
        Bundle args = new Bundle();
        // The id goes into the arguments bundle, which the system keeps when it recreates the
        // fragment, unlike a plain field.
        args.putInt("extras.REWARD_OFFERED_ID", rewardOfferedId);
        RewardOfferedDetailLoadingFragment fragment = new RewardOfferedDetailLoadingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_module_rewardoffereddetailloading_fragment, container, false);
    }

}
