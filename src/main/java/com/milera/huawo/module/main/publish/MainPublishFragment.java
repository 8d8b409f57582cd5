/*
 * Shows a publish panel on the main screen with two choices, picking photos or taking a photo,
 * plus a tap on the blank area to close it. Each click goes to MainPublishPresenter, which calls
 * back openPublishSelectPhoto, openPublishTakeself or dismissSelf here. Both open methods log an
 * analytics event, start an activity, and then hide the panel through the hosting activity's
 * MainView.
 */
package com.milera.huawo.module.main.publish;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseFragment;
import com.milera.huawo.app.UmengConfig;
import com.milera.huawo.module.main.MainView;
import com.milera.huawo.module.photowall.PhotoWallActivity;
import com.milera.huawo.module.publish.PublishActivity;
import com.milera.huawo.module.takeself.TakeselfActivity;

public class MainPublishFragment extends BaseFragment implements MainPublishView {

    private static final String TAG = "PublishFragment";

    /**
     * Arguments are an empty bundle, and nothing here reads them back.
     */
    public static MainPublishFragment newInstance() {
        final Bundle extras = new Bundle();
        final MainPublishFragment fragment = new MainPublishFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    private View mPublishSelectPhoto; // 从相册选图发布
    private View mPublishTakeself; // 拍照发布

    private MainPublishPresenter mDefaultPresenter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_module_main_publish_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are set on these two views with no null check, so the layout must contain both
        // ids.
        mPublishSelectPhoto = ViewUtil.findViewByID(view, R.id.publish_select_photos);
        mPublishTakeself = ViewUtil.findViewByID(view, R.id.publish_takeself);

        mPublishSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onPublishSelectPhotoClick();
                }
            }
        });

        mPublishTakeself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onPublishTakeselfClick();
                }
            }
        });

        // 点击空白区域关闭
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two buttons consume their own clicks, so this root listener only fires for
                // taps outside them.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onPanelClick();
                }
            }
        });

        // The presenter is created after the listeners are attached, so each listener checks it
        // for null before forwarding.
        mDefaultPresenter = addAutoCloseRef(new MainPublishPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public void openPublishTakeself() {
        CommonLog.d(TAG + " openPublishTakeself");
        UmengConfig.eventPlusClickTakePhoto();

        Context context = getContext();
        Intent intent = PublishActivity.startIntent(context);
        // The PublishActivity intent is wrapped in a PendingIntent with request code 0 and
        // FLAG_ONE_SHOT, so it can be sent only once, and is handed to TakeselfActivity instead of
        // being started here.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        startActivity(TakeselfActivity.startIntent(context, pendingIntent));

        // The panel is hidden right after the next screen is started.
        dismissSelf();
    }

    @Override
    public void openPublishSelectPhoto() {
        CommonLog.d(TAG + " openPublishTakeself");
        UmengConfig.eventPlusClickDrawing();

        startActivity(PhotoWallActivity.startIntent(getContext()));

        dismissSelf();
    }

    @Override
    public void dismissSelf() {
        CommonLog.d(TAG + " dismissSelf");
        Activity activity = getActivity();
        // Hiding is left to the activity; if it is not a MainView, or getActivity returns null,
        // the instanceof test fails and nothing happens.
        if (activity instanceof MainView) {
            ((MainView) activity).hidePublish();
        }
    }
}
