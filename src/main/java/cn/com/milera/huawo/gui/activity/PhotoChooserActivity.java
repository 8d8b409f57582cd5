/*
 * Lets the user pick one drawing's photo from a three-column grid, preview it at full width, and
 * then confirm it, report it or return to the grid. Two sibling layouts, the chooser and the
 * confirm panel, are toggled by showChooser and showPreview. showPreview also stores the drawing
 * in confirmingDrawing, which the confirm and report buttons later pass to the presenter.
 * photoList belongs to the activity and is read directly by the adapter. The presenter decides
 * when to preview, when to return to the grid and when to open the drawing pad.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.presenter.PhotoChooserPresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.PhotoChooserPresenterImpl;
import cn.com.milera.huawo.util.Miscellaneous;
import cn.com.milera.huawo.viewmodel.PhotoChooserView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotoChooserActivity extends ActivityBase implements PhotoChooserView {

    PhotoChooserPresenter presenter;
    View chooserView, confirmView;
    RecyclerView recyclerView;
    ArrayList<Drawing> photoList;
    RecyclerAdapter adapter;

    ImageView confirmingImageView;
    Drawing confirmingDrawing;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_photo_chooser;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        hideStatusBar();
        chooserView = (View) findViewById(R.id.photo_chooser_layout);
        confirmView = (View) findViewById(R.id.chooser_confirm_layout);
        // The list must exist before the adapter is built, because the adapter reads it for every
        // count and bind.
        photoList = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        setRecyclerView();

        // Starts on the grid; the confirm panel appears only after showPreview.
        confirmView.setVisibility(View.GONE);
        confirmingImageView = (ImageView) findViewById(R.id.imageView_preview);

        resumePresenter();
        // The first load runs right after the presenter is created; the refresh button repeats the
        // same call.
        presenter.refreshPhoto();

        findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.refreshPhoto();
            }
        });

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThisView();
            }
        });

        findViewById(R.id.button_rechoose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickOnReChoose();
            }
        });

        findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // confirmingDrawing is set only by showPreview, so the confirm and report buttons
                // act on the photo that was last previewed.
                presenter.confirmPhoto(confirmingDrawing);
            }
        });

        findViewById(R.id.button_report_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.reportPhoto(confirmingDrawing);
            }
        });
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        if (null == presenter) {
            presenter = new PhotoChooserPresenterImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    public void showChooser() {
        chooserView.setVisibility(View.VISIBLE);
        confirmView.setVisibility(View.GONE);
    }

    @Override
    public void setPhotos(ArrayList<Drawing> photos) {
        // Copies the given photos into the activity's own list, so later changes to the caller's
        // list do not affect the grid, and then redraws the grid.
        photoList.clear();
        photoList.addAll(photos);

        // The null check covers calls that arrive before setRecyclerView has built the adapter.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showPreview(Drawing photo) {
        confirmingDrawing = photo;
        chooserView.setVisibility(View.GONE);
        confirmView.setVisibility(View.VISIBLE);

        // The preview uses the full window width at 3:4, for example 1080 x 1440 for a 1080 px
        // window, cropped to fill.
        Picasso.
                with(this).
                load(photo.getPhoto().getUrl() + Miscellaneous.getPictureUrlSuffix(getWindowWidth(), getWindowWidth() * 4 / 3)).
                resize(getWindowWidth(), getWindowWidth() * 4 / 3).
                centerCrop().
                placeholder(R.drawable.photo_placeholder).
                into(confirmingImageView);
    }

    @Override
    public void navigateToDrawPad() {
        // Starts the drawing pad with request code 0 and calls finishThisView straight afterwards.
        Intent intent = new Intent(this, DrawpadActivity.class);
        startActivityForResult(intent, 0);
        finishThisView();
    }

    protected void setRecyclerView() {
        // Uses three equal columns; the cell size in onBindViewHolder uses window width / 3 to
        // match.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        adapter = new RecyclerAdapter();
        recyclerView.setAdapter(adapter);
        // Adds 1 dp on every side of each cell, so neighbouring cells end up 2 dp apart.
        recyclerView.addItemDecoration(new SpacesItemDecoration((int) dp2px(1)));
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    protected class RecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(PhotoChooserActivity.this, R.layout.list_item_selfie, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each cell is a third of the window width at 3:4, so a 1080 px window gives 360 x
            // 480.
            int w = getWindowWidth() / 3;
            int h = w * 4 / 3;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);

            holder.imageView.setLayoutParams(layoutParams);

            setImage(holder, position);
        }

        protected void setImage(final ViewHolder holder, final int position) {
            Picasso.
                    with(PhotoChooserActivity.this).
                    load(
                            photoList.get(position).getPhoto().getUrl() +
                            Miscellaneous.getPictureUrlSuffix(getWindowWidth() / 3, getWindowWidth() * 4 / 3 / 3)).
                    resize(getWindowWidth() / 3, getWindowWidth() * 4 / 3 / 3).
                    centerCrop().
                    placeholder(R.drawable.photo_placeholder).
                    into(holder.imageView);

            // The listener is set again on every bind, so a recycled holder reports the drawing at
            // its current position rather than the one it showed before.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickOnPhoto(photoList.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return photoList.size();
        }
    }

    /**
     * Applies the same spacing to all four sides of every item view.
     */
    protected class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space=space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left=space;
            outRect.right=space;
            outRect.bottom=space;
            outRect.top=space;

        }
    }
}
