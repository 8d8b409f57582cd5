/*
 * Shows a full-screen dialog with a transparent status bar and four share buttons: Weixin chat,
 * Weixin moments, Weibo and QQ. Each button looks up the ThirdShareHelper from the host activity
 * when clicked. If that helper exists and the ShareContent given to newInstance is present and
 * isOk, the button forwards the content's fields to the helper. The dialog is then dismissed
 * whether or not anything was shared. Tapping the rest of the root view also dismisses.
 */
package com.milera.huawo.thirdshare.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.AvailableUtil;
import com.ixtenor.acommon.util.SystemUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.huawo.thirdshare.ThirdShareHelper;

public class ThirdShareFragment extends DialogFragment {

    private static final String TAG = "ThirdShareFragment";

    @Nullable
    private ShareContent mShareContent;

    /**
     * The content goes straight into the field rather than into the empty arguments Bundle, so a
     * fragment the system recreates has a null mShareContent and every button then only dismisses.
     */
    public static ThirdShareFragment newInstance(ShareContent shareContent) {
        Bundle args = new Bundle();
        ThirdShareFragment fragment = new ThirdShareFragment();
        fragment.mShareContent = shareContent;
        // The no-title style with the share theme is set here, before the dialog is created, which
        // is when the style is applied.
        fragment.setStyle(STYLE_NO_TITLE, R.style.AppTheme_ThirdShare);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // After the status bar is made transparent, the window is stretched to fill the screen
        // both ways, so the layout and its dismiss-on-tap root cover the whole display.
        Window window = dialog.getWindow();
        SystemUtil.setStatusBarTransparent(window);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.zcool_hw_thirdshare_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        {
            View button = ViewUtil.findViewByID(view, R.id.third_share_weixin);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThirdShareHelper thirdShareHelper = getThirdShareHelper();
                    // Sharing is skipped when there is no helper or the content is missing or not
                    // ready, but the dialog is dismissed either way.
                    if (thirdShareHelper != null && mShareContent != null && mShareContent.isOk()) {
                        thirdShareHelper.shareToWeixin(
                                mShareContent.getWebUrl(),
                                mShareContent.getTitle(),
                                mShareContent.getDesc(),
                                mShareContent.getThumbImage());
                    }
                    dismiss();
                }
            });
        }

        {
            View button = ViewUtil.findViewByID(view, R.id.third_share_weixincircle);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThirdShareHelper thirdShareHelper = getThirdShareHelper();
                    if (thirdShareHelper != null && mShareContent != null && mShareContent.isOk()) {
                        thirdShareHelper.shareToWeixinCircle(
                                mShareContent.getWebUrl(),
                                mShareContent.getTitle(),
                                mShareContent.getDesc(),
                                mShareContent.getThumbImage());
                    }
                    dismiss();
                }
            });
        }

        {
            View button = ViewUtil.findViewByID(view, R.id.third_share_weibo);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThirdShareHelper thirdShareHelper = getThirdShareHelper();
                    if (thirdShareHelper != null && mShareContent != null && mShareContent.isOk()) {
                        // Weibo receives only the Weibo-specific text and the thumbnail bytes; the
                        // title, description and link are not passed.
                        thirdShareHelper.shareToWeibo(
                                mShareContent.getWeiboDesc(),
                                mShareContent.getThumbImage());
                    }
                    dismiss();
                }
            });
        }

        {
            View button = ViewUtil.findViewByID(view, R.id.third_share_qq);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThirdShareHelper thirdShareHelper = getThirdShareHelper();
                    if (thirdShareHelper != null && mShareContent != null && mShareContent.isOk()) {
                        // qq 需要图片地址为网络地址
                        thirdShareHelper.shareToQQ(
                                mShareContent.getWebUrl(),
                                mShareContent.getTitle(),
                                mShareContent.getDesc(),
                                mShareContent.getThumbImageHttpUrl());
                    }
                    dismiss();
                }
            });
        }

        // Taps on the root view outside the buttons close the dialog; the buttons' own listeners
        // take their taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Looked up on each click rather than cached. It returns the host activity's helper only when
     * the activity is available and implements ThirdSharable; otherwise it returns null, which
     * turns the click into a plain dismiss.
     */
    private ThirdShareHelper getThirdShareHelper() {
        Activity context = SystemUtil.getActivityFromFragment(this);
        CommonLog.d(TAG + " getThirdShareHelper " + context);
        if (AvailableUtil.isAvailable(context) &&
                (context instanceof ThirdShareHelper.ThirdSharable)) {
            return ((ThirdShareHelper.ThirdSharable) context).getThirdShareHelper();
        }
        return null;
    }

}
