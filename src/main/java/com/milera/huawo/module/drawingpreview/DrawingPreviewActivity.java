/*
 * Shows one drawing item full-screen in a pager, with the item's photo on page 0 and its drawing
 * on page 1; the second page exists only when the item has a drawing URL. The item never goes into
 * the intent: startIntent parks it in a static holder and sends only its id, and onCreate takes it
 * back by matching that id. Both page fragments read the item and call the download, share and
 * doodle actions by casting their host to this activity. Back presses and taps on the image go
 * through the presenter, which calls dispatchBack to run the normal back handling.
 */
package com.milera.huawo.module.drawingpreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CheckResult;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.SystemUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseFragment;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.NetworkCheckOrTip;
import com.milera.huawo.ext.WeakRequest;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.host.AbsExtHostActivity;
import com.milera.huawo.module.drawingdoodle.DrawingDoodleActivity;
import com.milera.huawo.module.drawingplayer.DrawingPlayerActivity;

import me.relex.photodraweeview.OnViewTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * Serves as the DrawingPreviewView for its presenter, and as the host whose mItem and private
 * actions the nested fragments reach directly.
 */
public class DrawingPreviewActivity extends AbsExtHostActivity implements DrawingPreviewView {

    private static final String TAG = "DrawingPreviewActivity";

    /**
     * 仅在当前进程范围内使用
     */
    private static class UnsafeDrawingHost {
        private static Drawing sItem;
        private static boolean sDefaultViewDrawing;

        public static void setItem(Drawing item, boolean defaultViewDrawing) {
            sItem = item;
            sDefaultViewDrawing = defaultViewDrawing;
        }

        /**
         * Returns the stored item only when its id equals the requested one. For example, if item
         * 7 is stored, a request for 7 returns it, while a request for -1 (missing extra) or for
         * an older id returns null.
         */
        public static Drawing getItem(int id) {
            if (sItem != null && sItem.id == id) {
                return sItem;
            }
            return null;
        }

        public static boolean isDefaultViewDrawing() {
            return sDefaultViewDrawing;
        }
    }

    /**
     * Call this right before starting the activity, because the item stays in the static holder,
     * not in the intent. The item must be non-null, since its id is read first.
     */
    public static Intent startIntent(Context context, Drawing item, boolean defaultViewDrawing) {
        Intent starter = new Intent(context, DrawingPreviewActivity.class);
        starter.putExtra("extra.DRAWING_ID", item.id);
        UnsafeDrawingHost.setItem(item, defaultViewDrawing);
        return starter;
    }

    private Drawing mItem;
    private DataAdapter mDataAdapter;
    private DrawingPreviewPresenter mDefaultPresenter;

    private ViewPager mViewPager;

    private boolean mDefaultViewDrawing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives -1 when the extra is missing, and the holder lookup below then normally finds
        // nothing.
        int drawingId = getIntent().getIntExtra("extra.DRAWING_ID", -1);
        mItem = UnsafeDrawingHost.getItem(drawingId);
        // Closes the screen when the holder no longer has this id. Returning early leaves the
        // views and the presenter unset, so onBackPressed does nothing for this instance.
        if (mItem == null) {
            CommonLog.e(TAG + " drawing item not found.");
            finish();
            return;
        }

        // Reads the flag stored by the same setItem call that stored the item.
        mDefaultViewDrawing = UnsafeDrawingHost.isDefaultViewDrawing();
        setContentView(R.layout.zcool_hw_module_drawingpreview_activity);
        mViewPager = ViewUtil.findViewByID(this, R.id.view_pager);
        // The page count is taken from mItem, so mItem has to be set before the adapter is
        // attached.
        mDataAdapter = new DataAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mDataAdapter);

        // Opens on the drawing page only when that was asked for and the page exists. With a
        // single page the pager stays on the photo page at index 0.
        if (mDefaultViewDrawing && mDataAdapter.getCount() >= 2) {
            mViewPager.setCurrentItem(DataAdapter.PAGE_INDEX_DRAWING);
        }

        // Back handling waits on this presenter, because onBackPressed ignores presses while
        // mDefaultPresenter is null.
        mDefaultPresenter = addAutoCloseRef(new DrawingPreviewPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    /**
     * Runs when the share button on either page is clicked. The fragment has already checked the
     * network, and it is checked again here before showShare is handed the item.
     */
    private void showMore() {
        Drawing drawing = mItem;
        if (drawing == null) {
            return;
        }
        if (!NetworkCheckOrTip.checkNetworkOrTip()) {
            return;
        }
        showShare(null, drawing);
    }

    /**
     * Asks WeakRequest to save the drawing image of the current item once the network check
     * passes.
     */
    private void downloadDrawing() {
        Drawing drawing = mItem;
        if (drawing == null) {
            return;
        }

        if (!NetworkCheckOrTip.checkNetworkOrTip()) {
            return;
        }
        WeakRequest.saveDrawing(drawing);
    }

    /**
     * Same as downloadDrawing, but saves the item's photo through WeakRequest.savePhoto.
     */
    private void downloadPhoto() {
        Drawing drawing = mItem;
        if (drawing == null) {
            return;
        }

        if (!NetworkCheckOrTip.checkNetworkOrTip()) {
            return;
        }
        WeakRequest.savePhoto(drawing);
    }

    /**
     * Opens the doodle screen on the item's photo. Nothing happens unless the item id is positive
     * and the item has a photo with a positive id.
     */
    private void startDraw() {
        Drawing drawing = mItem;
        if (drawing == null) {
            return;
        }

        if (drawing.id <= 0) {
            return;
        }

        if (drawing.Photo == null || drawing.Photo.id <= 0) {
            return;
        }

        startActivity(DrawingDoodleActivity.startIntent(this, drawing.Photo));
    }

    /**
     * Calls the superclass directly so the onBackPressed override below, which hands off to the
     * presenter, is not entered a second time. Always reports the back press as handled.
     */
    @Override
    public boolean dispatchBack() {
        super.onBackPressed();
        return true;
    }

    /**
     * Never calls super itself. The real back action runs only when the presenter later calls
     * dispatchBack, so a press before the presenter exists is dropped.
     */
    @Override
    public void onBackPressed() {
        DrawingPreviewPresenter presenter = mDefaultPresenter;
        if (presenter != null) {
            presenter.onBackClick();
        }
    }

    /**
     * Maps pager positions to new page fragments, with photo at 0 and drawing at 1. getItem
     * returns null for any other position, which getCount keeps out of range.
     */
    private class DataAdapter extends FragmentPagerAdapter {
        private static final int PAGE_INDEX_PHOTO = 0;
        private static final int PAGE_INDEX_DRAWING = 1;

        public DataAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            LargeImageFragment fragment = null;
            switch (position) {
                case PAGE_INDEX_PHOTO:
                    fragment = LargeImagePhotoFragment.newInstance();
                    break;
                case PAGE_INDEX_DRAWING:
                    fragment = LargeImageDrawingFragment.newInstance();
                    break;
            }
            return fragment;
        }

        /**
         * Reads mItem each time it is called. A null or empty drawing URL gives 1 (photo only),
         * and any other URL gives 2.
         */
        @Override
        public int getCount() {
            String drawingUrl = mItem.getDrawingUrl();
            if (TextUtils.isEmpty(drawingUrl)) {
                return 1;
            }
            return 2;
        }
    }

    /**
     * Photo page, with buttons to doodle on the photo, save it and share the item.
     */
    public static class LargeImagePhotoFragment extends LargeImageFragment {

        public static LargeImagePhotoFragment newInstance() {
            Bundle args = new Bundle();
            LargeImagePhotoFragment fragment = new LargeImagePhotoFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Replaces the base layout. This layout must also contain photo_drawee_view, because
            // the base onViewCreated looks it up in the view returned here.
            return inflater.inflate(R.layout.zcool_hw_module_drawingpreview_largeimage_photo_fragment, container, false);
        }

        @Override
        protected String getImageUrl() {
            Drawing item = getItem();
            return item == null ? null : item.getPhotoUrl();
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Each button click goes ahead only when mSimpleEventTag.mark(mClickEvent) returns
            // true. The buttons and the image tap on this page all share that tag and event.
            View drawView = ViewUtil.findViewByID(view, R.id.draw);
            drawView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSimpleEventTag.mark(mClickEvent)) {
                        if (!NetworkCheckOrTip.checkNetworkOrTip()) {
                            return;
                        }
                        // The instanceof check skips the action when the fragment has no activity
                        // or is hosted by some other activity.
                        FragmentActivity activity = SystemUtil.getActivityFromFragment(LargeImagePhotoFragment.this);
                        if (activity instanceof DrawingPreviewActivity) {
                            ((DrawingPreviewActivity) activity).startDraw();
                        }
                    }
                }
            });

            View downloadView = ViewUtil.findViewByID(view, R.id.download);
            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSimpleEventTag.mark(mClickEvent)) {
                        if (!NetworkCheckOrTip.checkNetworkOrTip()) {
                            return;
                        }
                        FragmentActivity activity = SystemUtil.getActivityFromFragment(LargeImagePhotoFragment.this);
                        if (activity instanceof DrawingPreviewActivity) {
                            ((DrawingPreviewActivity) activity).downloadPhoto();
                        }
                    }
                }
            });

            View moreView = ViewUtil.findViewByID(view, R.id.more);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSimpleEventTag.mark(mClickEvent)) {
                        if (!NetworkCheckOrTip.checkNetworkOrTip()) {
                            return;
                        }
                        FragmentActivity activity = SystemUtil.getActivityFromFragment(LargeImagePhotoFragment.this);
                        if (activity instanceof DrawingPreviewActivity) {
                            ((DrawingPreviewActivity) activity).showMore();
                        }
                    }
                }
            });
        }

    }

    /**
     * Drawing page, with a replay button that appears only for items with a play id, plus save and
     * share buttons.
     */
    public static class LargeImageDrawingFragment extends LargeImageFragment {

        public static LargeImageDrawingFragment newInstance() {
            Bundle args = new Bundle();
            LargeImageDrawingFragment fragment = new LargeImageDrawingFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Like the photo page, this layout must include photo_drawee_view for the base class's
            // image setup.
            return inflater.inflate(R.layout.zcool_hw_module_drawingpreview_largeimage_drawing_fragment, container, false);
        }

        @Override
        protected String getImageUrl() {
            Drawing item = getItem();
            return item == null ? null : item.getDrawingUrl();
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            View playView = ViewUtil.findViewByID(view, R.id.play);
            // The play id is -1 when the host item cannot be reached, so the button is hidden then
            // as well as for items whose id is zero or negative.
            int playId = getPlayId();
            if (playId > 0) {
                playView.setVisibility(View.VISIBLE);
                playView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSimpleEventTag.mark(mClickEvent)) {
                            openPlay();
                        }
                    }
                });
            } else {
                playView.setVisibility(View.GONE);
            }

            View downloadView = ViewUtil.findViewByID(view, R.id.download);
            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSimpleEventTag.mark(mClickEvent)) {
                        if (!NetworkCheckOrTip.checkNetworkOrTip()) {
                            return;
                        }
                        FragmentActivity activity = SystemUtil.getActivityFromFragment(LargeImageDrawingFragment.this);
                        if (activity instanceof DrawingPreviewActivity) {
                            ((DrawingPreviewActivity) activity).downloadDrawing();
                        }
                    }
                }
            });

            View moreView = ViewUtil.findViewByID(view, R.id.more);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSimpleEventTag.mark(mClickEvent)) {
                        if (!NetworkCheckOrTip.checkNetworkOrTip()) {
                            return;
                        }
                        FragmentActivity activity = SystemUtil.getActivityFromFragment(LargeImageDrawingFragment.this);
                        if (activity instanceof DrawingPreviewActivity) {
                            ((DrawingPreviewActivity) activity).showMore();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shared base for both pages: finds the item through the host activity and loads the page's
     * image into a zoomable drawee view with a low-resolution preview first.
     */
    public static abstract class LargeImageFragment extends BaseFragment {

        /**
         * The click filter and the event it marks are shared by every click handler in the
         * subclasses and by the image tap.
         */
        protected SimpleEventTag mSimpleEventTag = new SimpleEventTag(500L);
        protected EventTag mClickEvent = EventTag.newTag();

        /**
         * Reads mItem straight from the host activity rather than from fragment arguments, which
         * stay empty. Returns null when the host is not a DrawingPreviewActivity.
         */
        @CheckResult
        protected final Drawing getItem() {
            FragmentActivity activity = SystemUtil.getActivityFromFragment(this);
            if (activity instanceof DrawingPreviewActivity) {
                DrawingPreviewActivity drawingPreviewActivity = (DrawingPreviewActivity) activity;
                return drawingPreviewActivity.mItem;
            }
            return null;
        }

        protected abstract String getImageUrl();

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Default layout. Both concrete pages override onCreateView with their own layouts.
            return inflater.inflate(R.layout.zcool_hw_module_drawingpreview_largeimage_fragment, container, false);
        }

        public int getPlayId() {
            Drawing item = getItem();
            return item == null ? -1 : item.getPlayId();
        }

        /**
         * Reads the play id again at click time and starts the player with it.
         */
        public void openPlay() {
            startActivity(DrawingPlayerActivity.startIntent(getContext(), getPlayId()));
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final PhotoDraweeView photoView = ViewUtil.findViewByID(view, R.id.photo_drawee_view);
            // Comes from the subclass and may be null when the item cannot be reached. Both
            // derived URLs below are made from it.
            String imageUrl = getImageUrl();
            ImageRequest requestThumb = null;
            // The derived thumbnail becomes the low-resolution request that is shown while the
            // original loads. An empty result skips it.
            String thumbImageUrl = ImageUrlUtil.getHalfScreenWidth3x4Image(imageUrl);
            if (!TextUtils.isEmpty(thumbImageUrl)) {
                ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbImageUrl));
                requestBuilder.setAutoRotateEnabled(true);
                requestThumb = requestBuilder.build();
            }

            ImageRequest requestOriginal = null;
            String originalImageUrl = ImageUrlUtil.getOriginalImage(imageUrl);
            if (!TextUtils.isEmpty(originalImageUrl)) {
                ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(originalImageUrl));
                requestBuilder.setAutoRotateEnabled(true);
                requestOriginal = requestBuilder.build();
            }

            // Zoom handling stays off until an intermediate or final image arrives, and goes back
            // off when a load fails. Each image that arrives passes its width and height to
            // photoView.update.
            photoView.setEnableDraweeMatrix(false);
            // Passing the view's current controller lets Fresco reuse it rather than building a
            // fresh one.
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setOldController(photoView.getController())
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                            photoView.setEnableDraweeMatrix(true);
                            if (imageInfo != null) {
                                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                            }
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            super.onFailure(id, throwable);
                            photoView.setEnableDraweeMatrix(false);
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

            // Each request is set only when its URL was non-empty. If both are empty, the
            // controller is built without any image request.
            if (requestThumb != null) {
                controllerBuilder.setLowResImageRequest(requestThumb);
            }
            if (requestOriginal != null) {
                controllerBuilder.setImageRequest(requestOriginal);
            }

            DraweeController controller = controllerBuilder.build();
            photoView.setController(controller);

            // A tap on the image calls the activity's onBackPressed, so it follows the same
            // presenter route as the system back key.
            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (mSimpleEventTag.mark(mClickEvent)) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.onBackPressed();
                        }
                    }
                }
            });

        }
    }

}
