/*
 * Asks the user to confirm taking on a reward offer, showing its photo, total amount, taker counts
 * and the time limit for finishing. The offer object is passed through a static single-item
 * holder, while only its id travels in the intent and onCreate looks the object up by that id.
 * Confirm and close clicks go to the presenter, which calls back dispatchSubmit or dispatchBack;
 * submit fires the caller's PendingIntent and closes the screen.
 */
package com.milera.huawo.module.rewardofferedacceptconfirm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.Locale;

import me.relex.photodraweeview.PhotoDraweeView;

public class RewardOfferedAcceptConfirmActivity extends BaseActivity implements RewardOfferedAcceptConfirmView {
    private static final String TAG = "RewardOfferedAcceptConfirmActivity";

    private RewardOfferedAcceptConfirmPresenter mDefaultPresenter;

    /**
     * Prints the ￥ prefix and up to two decimals with trailing zeros dropped, e.g. 12.5 gives
     * "￥12.5" and 12.0 gives "￥12".
     */
    private final DecimalFormat mMoneyFormat = new DecimalFormat("￥########0.##");
    private static final String EXTRA_TAG_REWARD_OFFERED_ID = "extras.REWARD_OFFERED_ID";
    private static final String EXTRA_TAG_PENDING_INTENT = "extra.PENDING_INTENT";

    /**
     * item must be non-null because its id is read. The object is stored in the static holder
     * rather than the intent, so each call replaces the item stored by the previous one.
     */
    public static Intent startIntent(Context context, OrdersRewardOffered item, PendingIntent pendingIntent) {
        Intent starter = new Intent(context, RewardOfferedAcceptConfirmActivity.class);
        starter.putExtra(EXTRA_TAG_REWARD_OFFERED_ID, item.id);
        UnsafeOrdersRewardOfferedHost.setItem(item);
        starter.putExtra(EXTRA_TAG_PENDING_INTENT, pendingIntent);
        return starter;
    }

    private OrdersRewardOffered mItem;
    private PendingIntent mPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra(EXTRA_TAG_REWARD_OFFERED_ID, 0);
        mItem = UnsafeOrdersRewardOfferedHost.getItem(id);

        // A missing id extra reads as 0. If no stored item matches, for example because another
        // startIntent overwrote the holder or static state was lost with the process, the screen
        // logs and closes before any layout or presenter exists.
        if (mItem == null) {
            CommonLog.e(TAG + " OrdersRewardOffered item not found.");
            finish();
            return;
        }

        mPendingIntent = getIntent().getParcelableExtra(EXTRA_TAG_PENDING_INTENT);

        setContentView(R.layout.zcool_hw_module_rewardofferedacceptconfirm_activity);

        showPhotoPreview();

        TextView itemMoneyText = (TextView) ViewUtil.findViewByID(this, R.id.item_money_text);
        // The total is divided by 100, so 1250 shows as "￥12.5" and 1200 as "￥12".
        itemMoneyText.setText(mMoneyFormat.format(mItem.getTotalMoney() / 100.0f));

        TextView counts = (TextView) ViewUtil.findViewByID(this, R.id.extra_text_1);
        // With takers and submissions both counts show, e.g. uCount 3 and dCount 1. With takers
        // but no submissions only uCount shows. With no takers a fixed first-taker message appears
        // and dCount is not read.
        if (mItem.uCount > 0){
            if (mItem.dCount > 0){
                counts.setText(String.format(Locale.getDefault(), "%d人已揭榜 %d人已提交", mItem.uCount, mItem.dCount));
            } else {
                counts.setText(String.format(Locale.getDefault(), "%d人已揭榜", mItem.uCount));
            }
        } else {
            counts.setText("您将是第一位揭榜者");
        }

        // Without an expire time, extra_text_2 keeps whatever the layout defines.
        if (mItem.expire != null) {
            TextView step = (TextView) ViewUtil.findViewByID(this, R.id.extra_text_2);
            step.setText(String.format(Locale.getDefault(), "揭榜后请在%s内完成画像，否则可影响信誉", TimeUtil.formatFutureTimeAsHM(mItem.expire.getTime())));
        }

        View confirm = ViewUtil.findViewByID(this, R.id.action_confirm_picture);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });

        View cancel = ViewUtil.findViewByID(this, R.id.action_confirm_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        // Created only after the listeners are wired, so the click handlers above guard against it
        // still being null.
        mDefaultPresenter = addAutoCloseRef(new RewardOfferedAcceptConfirmPresenter(this));
        mDefaultPresenter.postPrepare();


    }

    @Override
    public boolean dispatchSubmit() {
        // A null PendingIntent simply closes the screen. A cancelled one has its stack trace
        // printed and the screen still finishes, so the caller gets nothing in that case.
        if (mPendingIntent != null) {
            try {
                mPendingIntent.send(this, 0, null);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        finish();
        return true;
    }

    private String getImageUrl() {
        return mItem.getPhotoUrl();
    }

    /**
     * Loads the offer photo into the zoomable view, using a half-screen-width 3:4 thumbnail as the
     * low-res request and the original image as the final one. Each request is skipped when its
     * URL comes back empty.
     */
    private void showPhotoPreview() {
        final PhotoDraweeView photoView = (PhotoDraweeView) ViewUtil.findViewByID(this, R.id.photo_drawee_view);

        ImageRequest requestThumb = null;
        ImageRequest requestOriginal = null;

        String imageUrl = getImageUrl();

        String thumbImageUrl = ImageUrlUtil.getHalfScreenWidth3x4Image(imageUrl);
        if (!TextUtils.isEmpty(thumbImageUrl)) {
            ImageRequestBuilder builder = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(thumbImageUrl));
            builder.setAutoRotateEnabled(true);
            requestThumb = builder.build();
        }

        String originalImageUrl = ImageUrlUtil.getOriginalImage(imageUrl);
        if (!TextUtils.isEmpty(originalImageUrl)) {
            ImageRequestBuilder builder = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(originalImageUrl));
            builder.setAutoRotateEnabled(true);
            requestOriginal = builder.build();
        }

        // The matrix stays off until an image arrives; the listener turns it on when an image is
        // set and off again on failure.
        photoView.setEnableDraweeMatrix(false);

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(photoView.getController());

        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                photoView.setEnableDraweeMatrix(false);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // The final and intermediate callbacks both pass the image's width and height, so
                // zoom follows whichever image is currently shown.
                photoView.setEnableDraweeMatrix(true);
                if (imageInfo != null) {
                    photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
                super.onIntermediateImageFailed(id, throwable);
                photoView.setEnableDraweeMatrix(false);
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                photoView.setEnableDraweeMatrix(true);
                if (imageInfo != null) {
                    photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }
        });

        if (requestThumb != null) {
            builder.setLowResImageRequest(requestThumb);
        }

        if (requestOriginal != null) {
            builder.setImageRequest(requestOriginal);
        }

        DraweeController controller = builder.build();

        photoView.setController(controller);
    }

    @Override
    public void onBackPressed() {
        // System back goes through the presenter, so it shares the click gate with the close
        // button.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    public boolean dispatchBack() {
        // Calls the superclass directly because onBackPressed here is redirected to the presenter.
        super.onBackPressed();
        return true;
    }


    /**
     * Holds one offer in a static field so the activity can get the full object without putting it
     * in the intent. getItem returns it only when the stored id equals the requested one; if
     * nothing is stored or the ids differ, it returns null.
     */
    private static class UnsafeOrdersRewardOfferedHost {

        private static OrdersRewardOffered sItem;

        public static void setItem(OrdersRewardOffered item) {
            sItem = item;
        }

        public static OrdersRewardOffered getItem(int id) {
            if (sItem == null) {
                return null;
            }

            if (sItem.id != id) {
                return null;
            }

            return sItem;
        }
    }
}
