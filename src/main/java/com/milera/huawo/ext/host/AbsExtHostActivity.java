/*
 * Hosts the per-item actions for drawing lists. showMoreDialog builds an action sheet whose
 * entries depend on whether the session user owns the drawing and the photo, and on whether each
 * may be deleted. A tap is routed by dispatchMoreItemClick to share, tip, save, delete or report.
 * Deletes update the list adapter first and then send the request. Sharing runs a
 * ShareContentLoader on a pool thread and opens ThirdShareView when the content is ready. The
 * ThirdShareHelper built in onCreate receives the lifecycle and activity-result calls and reports
 * outcomes through mShareListener as toasts.
 */
package com.milera.huawo.ext.host;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baoyz.actionsheet.ActionSheet;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.IOUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.ixtenor.ishare.IShareHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.UiError;
import com.milera.app.BaseActivity;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.NetworkCheckOrTip;
import com.milera.huawo.ext.WeakRequest;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.module.spare.SpareActivity;
import com.milera.huawo.thirdshare.ThirdShareHelper;
import com.milera.huawo.thirdshare.ThirdShareView;

import org.json.JSONObject;

/**
 * Subclasses inherit the menu, the share flow and the share-helper lifecycle. The helper and the
 * stale-share guard depend on onCreate, onResume, onPause, onActivityResult and onDestroy reaching
 * this class through super calls.
 */
public class AbsExtHostActivity extends BaseActivity implements DrawingItemMoreHost,
        DrawingItemShareHost, ThirdShareHelper.ThirdSharable {

    private static final String TAG = "AbsExtHostActivity";

    /**
     * Action codes stored in the ids array beside each menu label. dispatchMoreItemClick switches
     * on them, so each must stay distinct.
     */
    private static final int TYPE_SHARE = 0;
    private static final int TYPE_SPARE = 1;

    private static final int TYPE_SAVE_DRAWING_AND_PHOTO = 2;
    private static final int TYPE_DEL_DRAWING = 3;
    private static final int TYPE_DEL_PHOTO = 4;
    private static final int TYPE_SAVE_PHOTO = 5;

    private static final int TYPE_JUBAO_DRAWING = 6;
    private static final int TYPE_JUBAO_PHOTO = 7;

    /**
     * A photo is deletable only when it is present and its bus_type is 0. A null Photo yields
     * false rather than throwing.
     */
    private boolean canDelPhotoType(Drawing item) {
        return item.Photo != null && item.Photo.bus_type == 0;
    }

    /**
     * Unlike the photo check, this reads bus_type on the item itself, so item must be non-null.
     */
    private boolean canDelDrawingType(Drawing item) {
        return item.bus_type == 0;
    }

    @Override
    public void showMoreDialog(final RecyclerViewGroupAdapter.RecyclerViewGroupHolder holder, final Drawing item) {
        // The sheet is shown only while the activity is available and not paused. Otherwise the
        // request is logged and dropped.
        if (!isAvailable()) {
            CommonLog.d(TAG + " not available showMoreDialog ignore");
            return;
        }

        if (isPaused()) {
            CommonLog.d(TAG + " is paused showMoreDialog ignore");
            return;
        }

        // A null item, or an id of zero or less, gets no menu.
        if (item == null || item.id <= 0) {
            CommonLog.d(TAG + " item is null or id is valid showMoreDialog ignore");
            return;
        }

        final String[] items;
        final int[] ids;

        // Both ownership flags compare against the session user id, and together with the
        // deletability flags they choose which label set below is used.
        final boolean myDrawing = item.UserId == SessionManager.getInstance().getUserId();
        final boolean myPhoto = item.getPhotoUserId() == SessionManager.getInstance().getUserId();
        final boolean canDelPhotoType = canDelPhotoType(item);
        final boolean canDelDrawingType = canDelDrawingType(item);

        // items and ids are parallel arrays. The sheet shows items and reports the tapped index,
        // which is mapped back through ids, so both must keep the same length and order. Example:
        // a drawing is present, the photo is owned but the drawing is not, and the photo is
        // deletable; this gives five entries, and tapping index 3 dispatches TYPE_DEL_PHOTO.
        if (!TextUtils.isEmpty(item.getDrawingUrl())) { // 有画像
            if (myPhoto) { // 画像:tag/owner, 照片:owner
                if (myDrawing) { // 画像:owner, 照片:owner
                    // 分享, 保存画像 + 照片, 删除照片, 删除画像
                    if (canDelDrawingType && canDelPhotoType) {
                        items = new String[]{"分享", "保存画像 + 照片", "删除照片", "删除画像"};
                        ids = new int[]{TYPE_SHARE, TYPE_SAVE_DRAWING_AND_PHOTO, TYPE_DEL_PHOTO, TYPE_DEL_DRAWING};
                    } else if (canDelDrawingType) {
                        items = new String[]{"分享", "保存画像 + 照片", "删除画像"};
                        ids = new int[]{TYPE_SHARE, TYPE_SAVE_DRAWING_AND_PHOTO, TYPE_DEL_DRAWING};
                    } else if (canDelPhotoType) {
                        items = new String[]{"分享", "保存画像 + 照片", "删除照片"};
                        ids = new int[]{TYPE_SHARE, TYPE_SAVE_DRAWING_AND_PHOTO, TYPE_DEL_PHOTO};
                    } else {
                        items = new String[]{"分享", "保存画像 + 照片"};
                        ids = new int[]{TYPE_SHARE, TYPE_SAVE_DRAWING_AND_PHOTO};
                    }
                } else { // 画像:tag, 照片:owner
                    // 分享, 打赏, 保存画像 + 照片, 删除照片, 举报画像
                    if (canDelPhotoType) {
                        items = new String[]{"分享", "打赏", "保存画像 + 照片", "删除照片", "举报画像"};
                        ids = new int[]{TYPE_SHARE, TYPE_SPARE, TYPE_SAVE_DRAWING_AND_PHOTO, TYPE_DEL_PHOTO, TYPE_JUBAO_DRAWING};
                    } else {
                        items = new String[]{"分享", "打赏", "保存画像 + 照片", "举报画像"};
                        ids = new int[]{TYPE_SHARE, TYPE_SPARE, TYPE_SAVE_DRAWING_AND_PHOTO, TYPE_JUBAO_DRAWING};
                    }
                }
            } else { // 画像:tag/owner, 照片:tag
                if (myDrawing) { // 画像:owner, 照片:tag
                    // 分享, 保存画像 + 照片, 删除画像, 举报照片
                    if (canDelDrawingType) {
                        items = new String[]{"分享", "保存画像 + 照片", "删除画像", "举报照片"};
                        ids = new int[]{TYPE_SHARE, TYPE_SAVE_DRAWING_AND_PHOTO, TYPE_DEL_DRAWING, TYPE_JUBAO_PHOTO};
                    } else {
                        items = new String[]{"分享", "保存画像 + 照片", "举报照片"};
                        ids = new int[]{TYPE_SHARE, TYPE_SAVE_DRAWING_AND_PHOTO, TYPE_JUBAO_PHOTO};
                    }
                } else { // 画像:tag, 照片:tag
                    // 分享, 保存画像 + 照片, 举报画像, 举报照片
                    items = new String[]{"分享", "保存画像 + 照片", "举报画像", "举报照片"};
                    ids = new int[]{TYPE_SHARE, TYPE_SAVE_DRAWING_AND_PHOTO, TYPE_JUBAO_DRAWING, TYPE_JUBAO_PHOTO};
                }
            }
        } else { // 无画像
            // Without a drawing URL the item is photo-only. Save therefore uses TYPE_SAVE_PHOTO
            // instead of the combined save, and no drawing entries appear.
            if (myPhoto) { // 照片:owner
                // 分享, 保存照片, 删除照片
                if (canDelPhotoType) {
                    items = new String[]{"分享", "保存照片", "删除照片"};
                    ids = new int[]{TYPE_SHARE, TYPE_SAVE_PHOTO, TYPE_DEL_PHOTO};
                } else {
                    items = new String[]{"分享", "保存照片"};
                    ids = new int[]{TYPE_SHARE, TYPE_SAVE_PHOTO};
                }
            } else { // 照片:tag
                // 分享, 保存照片, 举报照片
                items = new String[]{"分享", "保存照片", "举报照片"};
                ids = new int[]{TYPE_SHARE, TYPE_SAVE_PHOTO, TYPE_JUBAO_PHOTO};
            }
        }
        // Cancel and outside taps only dismiss the sheet. onDismiss does nothing, so no action
        // runs unless an item button is pressed.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(items)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // index is the position within items, translated to an action code through
                        // the matching ids entry.
                        dispatchMoreItemClick(holder, item, ids[index]);
                    }
                }).show();
    }

    /**
     * Returns true for every known action code, including when the network check fails and nothing
     * is sent. It returns false only for an unknown code. The caller in showMoreDialog does not
     * read the result.
     */
    private boolean dispatchMoreItemClick(final RecyclerViewGroupAdapter.RecyclerViewGroupHolder holder, final Drawing item, int type) {
        switch (type) {
            case TYPE_SHARE:
                showShare(holder, item);
                return true;
            case TYPE_SPARE:
                openSpare(holder.itemView.getContext(), item);
                return true;
            case TYPE_SAVE_DRAWING_AND_PHOTO:
                // Each network-backed action stops here when checkNetworkOrTip returns false, and
                // no request is made.
                if (!NetworkCheckOrTip.checkNetworkOrTip()) {
                    return true;
                }

                WeakRequest.saveDrawingAndPhoto(item);
                return true;
            case TYPE_DEL_DRAWING:
                if (!NetworkCheckOrTip.checkNetworkOrTip()) {
                    return true;
                }

                // 前端更新 + 后台删除
                {
                    // The row is removed from the adapter before the delete request is sent, so
                    // the list updates at once. getAdapterPosition is negative for a holder that
                    // is no longer bound. removeItem returns {start, count} for the change
                    // notification, or null when nothing was removed.
                    int position = holder.getAdapterPosition();
                    if (position >= 0 && holder.groupAdapter != null) {
                        int[] positionAndSize = holder.groupAdapter.removeItem(position);
                        if (positionAndSize != null) {
                            holder.groupAdapter.notifyItemRangeRemoved(positionAndSize[0], positionAndSize[1]);
                        }
                    }
                }

                // The request is sent whether or not the adapter update happened.
                WeakRequest.deleteDrawing(item);
                return true;
            case TYPE_DEL_PHOTO:
                if (!NetworkCheckOrTip.checkNetworkOrTip()) {
                    return true;
                }

                // 前端更新 + 后台删除
                {
                    // deletePhoto changes the local item first, and the list is touched only when
                    // it returns true. If no drawing URL remains, the whole row is removed;
                    // otherwise the row is redrawn in place.
                    if (item.deletePhoto()) {
                        int position = holder.getAdapterPosition();
                        if (position >= 0 && holder.groupAdapter != null) {
                            if (TextUtils.isEmpty(item.getDrawingUrl())) { // 没有画像，删除
                                int[] positionAndSize = holder.groupAdapter.removeItem(position);
                                if (positionAndSize != null) {
                                    holder.groupAdapter.notifyItemRangeRemoved(positionAndSize[0], positionAndSize[1]);
                                }
                            } else { // 否则刷新
                                holder.groupAdapter.notifyItemChanged(position);
                            }
                        }
                    }
                }

                // This call sits outside the local-update block, so it runs even when deletePhoto
                // returned false.
                WeakRequest.deletePhoto(item);
                return true;
            case TYPE_SAVE_PHOTO:
                if (!NetworkCheckOrTip.checkNetworkOrTip()) {
                    return true;
                }

                WeakRequest.savePhoto(item);
                return true;
            case TYPE_JUBAO_DRAWING:
                if (!NetworkCheckOrTip.checkNetworkOrTip()) {
                    return true;
                }

                // The success toast appears before the report request is sent, without waiting for
                // its result.
                ToastUtil.showMessage("举报成功");
                WeakRequest.jubaoDrawing(item);
                return true;
            case TYPE_JUBAO_PHOTO:
                if (!NetworkCheckOrTip.checkNetworkOrTip()) {
                    return true;
                }

                ToastUtil.showMessage("举报成功");
                WeakRequest.jubaoPhoto(item);
                return true;
        }
        // Reached only for a code not listed above.
        return false;
    }

    private void openSpare(Context context, Drawing item) {

        // Starts the tipping screen for the item from the holder's view context rather than from
        // this activity.
        context.startActivity(SpareActivity.startIntent(context, item));
    }

    /**
     * Turns raw QQ, WeChat and Weibo SDK callbacks into success, cancel and fail calls per
     * platform, so subclasses implement only the nine outcome hooks. The Weibo authorisation
     * callbacks are logged as errors and report nothing.
     */
    public static abstract class ShareListener implements IShareHelper.IShareListener {

        private static final String TAG = "ShareListener";

        public abstract void onQQShareSuccess();

        public abstract void onQQShareFail();

        public abstract void onQQShareCancel();

        public abstract void onWeixinShareSuccess();

        public abstract void onWeixinShareCancel();

        public abstract void onWeixinShareFail();

        public abstract void onWeiboShareSuccess();

        public abstract void onWeiboShareCancel();

        public abstract void onWeiboShareFail();

        @Override
        public void onQQComplete(Object o) {
            // Success requires a JSONObject whose ret is 0. A non-zero ret, or a missing or
            // non-integer ret (getInt throws), leaves ok false, so finally calls onQQShareFail. A
            // result that is not a JSONObject reports nothing.
            if (o instanceof JSONObject) {
                boolean ok = false;
                try {
                    JSONObject object = (JSONObject) o;
                    int ret = object.getInt("ret");
                    if (ret == 0) {
                        ok = true;
                    }
                    if (ok) {
                        onQQShareSuccess();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (!ok) {
                        onQQShareFail();
                    }
                }
            }
        }

        @Override
        public void onQQError(UiError uiError) {
            onQQShareFail();
        }

        @Override
        public void onQQCancel() {
            onQQShareCancel();
        }

        @Override
        public void onWeixinCallback(BaseResp baseResp) {
            // Only SendMessageToWX.Resp is handled. ERR_OK maps to success, ERR_USER_CANCEL maps
            // to cancel and every other code maps to fail. Other response types are ignored.
            if (baseResp instanceof SendMessageToWX.Resp) {
                SendMessageToWX.Resp shareResp = (SendMessageToWX.Resp) baseResp;
                switch (shareResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK: {
                        onWeixinShareSuccess();
                        break;
                    }
                    case BaseResp.ErrCode.ERR_USER_CANCEL: {
                        onWeixinShareCancel();
                        break;
                    }
                    default:
                        onWeixinShareFail();
                        break;
                }
            }
        }

        @Override
        public void onWeiboAuthComplete(Bundle bundle) {
            CommonLog.e(TAG + " unexpected call onWeiboAuthComplete");
        }

        @Override
        public void onWeiboAuthException(WeiboException e) {
            CommonLog.e(TAG + " unexpected call onWeiboAuthException");
        }

        @Override
        public void onWeiboAuthCancel() {
            CommonLog.e(TAG + " unexpected call onWeiboAuthCancel");
        }

        @Override
        public void onWeiboShareCallback(BaseResponse baseResponse) {
            if (baseResponse instanceof SendMessageToWeiboResponse) {
                SendMessageToWeiboResponse shareResponse = (SendMessageToWeiboResponse) baseResponse;

                // errCode 0 is reported as success, 1 as cancel and any other value as fail.
                switch (shareResponse.errCode) {
                    case 0:
                        onWeiboShareSuccess();
                        break;
                    case 1:
                        onWeiboShareCancel();
                        break;
                    default:
                        onWeiboShareFail();
                        break;
                }
            }
        }
    }

    /**
     * Default outcome hooks passed to ThirdShareHelper in onCreate. They show the same three
     * toasts for every platform. As a field initializer, this is set before onCreate runs.
     */
    private final ShareListener mShareListener = new ShareListener() {
        @Override
        public void onQQShareSuccess() {
            ToastUtil.showMessage("分享成功");
        }

        @Override
        public void onQQShareFail() {
            ToastUtil.showMessage("分享失败");
        }

        @Override
        public void onQQShareCancel() {
            ToastUtil.showMessage("分享已取消");
        }

        @Override
        public void onWeixinShareSuccess() {
            ToastUtil.showMessage("分享成功");
        }

        @Override
        public void onWeixinShareCancel() {
            ToastUtil.showMessage("分享已取消");
        }

        @Override
        public void onWeixinShareFail() {
            ToastUtil.showMessage("分享失败");
        }

        @Override
        public void onWeiboShareSuccess() {
            ToastUtil.showMessage("分享成功");
        }

        @Override
        public void onWeiboShareCancel() {
            ToastUtil.showMessage("分享已取消");
        }

        @Override
        public void onWeiboShareFail() {
            ToastUtil.showMessage("分享失败");
        }
    };

    @Override
    public void showShare(final RecyclerViewGroupAdapter.RecyclerViewGroupHolder holder, Drawing item) {
        // Clearing the current listener first means any loader still running from an earlier call
        // is ignored when it finishes, even if this call returns early below.
        mShareContentLoadListener = null;
        if (!isAvailable()) {
            CommonLog.d(TAG + " not available showShare ignore");
            return;
        }

        if (isPaused()) {
            CommonLog.d(TAG + " is paused showShare ignore");
            return;
        }

        if (item == null || item.id <= 0) {
            CommonLog.d(TAG + " item is null or id is valid showShare ignore");
            return;
        }

        if (!NetworkCheckOrTip.checkNetworkOrTip()) {
            return;
        }

        CommonLog.d(TAG + " 分享信息生成中");

        // This listener stays the active one only until the next showShare or onPause replaces or
        // clears the field.
        mShareContentLoadListener = new ShareContentLoader.OnShareContentLoadListener() {
            @Override
            public void onShareContentPrepared(ShareContentLoader loader) {
                // The identity check against the field drops results from superseded requests and
                // from requests that finished after onPause.
                if (mShareContentLoadListener != this) {
                    // ignore
                    return;
                }

                if (isPaused()) {
                    return;
                }

                // The network is checked a second time, on the UI thread after loading, before the
                // share panel opens.
                if (!NetworkCheckOrTip.checkNetworkOrTip()) {
                    return;
                }

                // isOk is false when the thumbnail URL was missing, the download returned a status
                // other than 200, the image was empty or too large, or any step threw.
                boolean ok = loader.isOk();
                if (!ok) {
                    ToastUtil.showMessage("分享内容创建失败");
                    return;
                }
                ThirdShareView.show(getSupportFragmentManager(), loader);
            }
        };
        // The same wrapper is passed as both the Available and the listener, so the loader's
        // availability check and its callback both go through it.
        WeakAvailableShareContentLoadListener listener = new WeakAvailableShareContentLoadListener(mShareContentLoadListener);
        ShareContentLoader loader = new ShareContentLoader(item, listener, listener);
        loader.execute();
    }

    /**
     * Created in onCreate and closed in onDestroy. It is null before onCreate, which is why
     * onResume and onActivityResult check it.
     */
    private ThirdShareHelper mThirdShareHelper;
    /**
     * Marks the one share request that is still allowed to open the panel; null means none.
     */
    private ShareContentLoader.OnShareContentLoadListener mShareContentLoadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThirdShareHelper = new ThirdShareHelper(this, mShareListener);
    }

    @Override
    public ThirdShareHelper getThirdShareHelper() {
        return mThirdShareHelper;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mThirdShareHelper != null) {
            mThirdShareHelper.resume();
        }
    }

    @Override
    protected void onPause() {
        // Clearing before super.onPause stops the share panel from opening for a request that
        // finishes while the activity is paused.
        mShareContentLoadListener = null;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 交给分享组件处理返回结果
        if (mThirdShareHelper != null) {
            // Forwarded before super, so the helper sees every result whatever its request code.
            mThirdShareHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The helper is released only after super.onDestroy has run.
        IOUtil.closeQuietly(mThirdShareHelper);
    }

}
