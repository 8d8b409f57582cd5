/*
 * Shows a vertically scrolling list of drawing cards, backed by a presenter created lazily with
 * the optional initial query url from the fragment arguments. The presenter pushes data through
 * the DrawingListView callbacks, which change drawingArrayList and notify the adapter. Card
 * holders receive the presenter, so their taps come back here as navigate, share, save and
 * showMoreOptions calls. Scrolling to the end asks a DrawingListPresenter for more drawings.
 * Bottom menu actions route back to the presenter, with deletes confirmed first. The host activity
 * must implement OnFragmentInteractionListener and BottomDialogView and extend ActivityBase.
 */
package cn.com.milera.huawo.gui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.gui.activity.ActivityBase;
import cn.com.milera.huawo.gui.activity.CommentActivity;
import cn.com.milera.huawo.gui.activity.ProfileActivity;
import cn.com.milera.huawo.gui.activity.UserInfoInputActivity;
import cn.com.milera.huawo.gui.activity.ViewImageActivity;
import cn.com.milera.huawo.gui.widget.BottomPopUpMenu;
import cn.com.milera.huawo.gui.widget.DividerItemDecoration;
import cn.com.milera.huawo.gui.widget.DrawingCardViewHolder;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.DrawingListPresenter;
import cn.com.milera.huawo.presenter.DrawingPresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.DrawingListPresenterImpl;
import cn.com.milera.huawo.util.DialogUtil;
import cn.com.milera.huawo.util.DrawingShareHelper;
import cn.com.milera.huawo.util.Miscellaneous;
import cn.com.milera.huawo.viewmodel.BottomDialogView;
import cn.com.milera.huawo.viewmodel.DrawingListView;
import cn.com.milera.huawo.viewmodel.ViewModelBase;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DrawingListFragment extends FragmentBase implements DrawingListView {

    /**
     * Argument key under which newInstance stores the initial query url.
     */
    protected static final String INIT_QUERY_TAG = "init_query_tag";
    /**
     * Per-event scroll distance in pixels above which drawing image loads are paused.
     */
    private static final int SCROLL_THRESHOLD = 20;
    /**
     * Typed as DrawingPresenter; refreshing and paging only run when it is also a
     * DrawingListPresenter.
     */
    protected DrawingPresenter presenter;
    /**
     * Backing list for the adapter. It is created in onCreate, so the list callbacks must not run
     * before that.
     */
    ArrayList<Drawing> drawingArrayList;
    protected ViewModelBase parentView;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter recyclerAdapter;
    protected String initialQueryUrl;

    private OnFragmentInteractionListener mListener;

    public DrawingListFragment() {
    }

    /**
     * A null url is stored as is and passed to the presenter unchanged.
     */
    public static DrawingListFragment newInstance(@Nullable String initialQueryUrl) {
        DrawingListFragment fragment = new DrawingListFragment();
        Bundle args = new Bundle();
        args.putString(INIT_QUERY_TAG, initialQueryUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set by the presenter through setAccountHolder; showMoreOptions compares owner ids against
     * it.
     */
    private User accountHolderUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialQueryUrl = getArguments().getString(INIT_QUERY_TAG);
        }
        // Created here, before onCreateView builds the adapter that reads it.
        drawingArrayList = new ArrayList<>();
    }

    private BottomPopUpMenu bottomPopUpMenu;

    /**
     * Builds a new menu bound to the activity's bottom menu view on each call. Each action
     * delegates to the presenter.
     */
    protected void setBottomPopUpMenu() {
        Log.d("Menu", "Set menu");
        bottomPopUpMenu = new BottomPopUpMenu(getActivity(), ((BottomDialogView) getActivity()).getBottomMenu()) {
            @Override
            public void onShareClicked(Drawing drawing) {
                presenter.shareDrawing(drawing);
            }

            @Override
            public void onSaveDrawingClicked(Drawing drawing) {
                presenter.saveDrawingPaint(drawing);
            }

            @Override
            public void onSavePhotoClicked(Drawing drawing) {
                presenter.saveDrawingPhoto(drawing);
            }

            @Override
            public void onReportPhotoClicked(Drawing drawing) {
                presenter.reportDrawingPhoto(drawing);
            }

            @Override
            public void onReportDrawingClicked(Drawing drawing) {
                presenter.reportDrawingPaint(drawing);
            }

            @Override
            public void onCancelClicked() {
            }

            @Override
            public void onDeletePhotoClicked(Drawing drawing) {
                // The photo is deleted through the presenter only after the user confirms; cancel
                // does nothing.
                DialogUtil.showMessageDialog(
                        getActivity(),
                        getString(R.string.app_name),
                        getString(R.string.title_confirm_delete_photo),
                        new DialogUtil.OnButtonListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                presenter.deleteDrawingPhoto(drawing);
                            }
                        }
                );
            }

            @Override
            public void onDeleteDrawingClicked(Drawing drawing) {
                DialogUtil.showMessageDialog(
                        getActivity(),
                        getString(R.string.app_name),
                        getString(R.string.title_confirm_delete_drawing),
                        new DialogUtil.OnButtonListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                presenter.deleteDrawingPaint(drawing);
                            }
                        }
                );
            }

            @Override
            public void onSavePhotoAndDrawingClicked(Drawing drawing) {
                presenter.savePhotoAndDrawing(drawing);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_drawing_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The adapter is set before the presenter exists. Holders, which receive the presenter,
        // are only built later during layout, after the next line has run.
        setRecyclerView();
        refreshPresenter();
        return view;
    }

    /**
     * Creates the presenter only once; later calls keep the existing one, so a recreated view
     * reuses it.
     */
    protected void refreshPresenter() {
        if (presenter == null) {
            presenter = new DrawingListPresenterImpl((DataManager) getActivity().getApplicationContext(), this, initialQueryUrl) {
            };
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once the fragment is detached.
        mListener = null;
    }

    @Override
    public void showAlertMessage(String title, String message) {
        ((ActivityBase) getActivity()).showAlertMessage(title, message);
    }

    @Override
    public void showToastMessage(String message) {
        ((ActivityBase) getActivity()).showToastMessage(message);
    }

    @Override
    public void showToastMessage(int code, String title, String message) {
        ((ActivityBase) getActivity()).showToastMessage(code, title, message);
    }

    @Override
    public void refreshComplete() {
        // Lets the parent view end its own refresh state, then hides the shared progress
        // indicator.
        if (parentView != null) {
            parentView.refreshComplete();
        }
        hideProgress();
    }

    @Override
    public void finishThisView() {
        getActivity().onBackPressed();
    }

    @Override
    public void setDrawingList(ArrayList<Drawing> drawings) {
        // Clearing and notifying before adding means the adapter first sees an empty list, then
        // the new contents.
        drawingArrayList.clear();
        recyclerAdapter.notifyDataSetChanged();

        drawingArrayList.addAll(drawings);
        recyclerAdapter.notifyDataSetChanged();
    }


    @Override
    public void addDrawingList(ArrayList<Drawing> drawings) {
        // Appends a loaded page, e.g. 20 shown plus 20 loaded gives 40 items.
        drawingArrayList.addAll(drawings);
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void clearDrawingList() {
        drawingArrayList.clear();
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setParentView(ViewModelBase view) {
        parentView = view;
    }

    @Override
    public ViewModelBase getParentView() {
        return parentView;
    }

    @Override
    public void refreshContent() {
        // Without a list presenter there is nothing to reload, so completion is signalled at once
        // and progress indicators are released.
        if (presenter != null && presenter instanceof DrawingListPresenter) {
            ((DrawingListPresenter) presenter).refreshDrawings();
        } else {
            refreshComplete();
        }
    }

    @Override
    public void setAccountHolder(User user) {
        this.accountHolderUser = user;
    }

    @Override
    public void refreshList() {
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void navigateToUser(User user) {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void navigateToPhoto(Drawing drawing) {
        // ViewImageActivity reads its drawing from the shared app data rather than from intent
        // extras.
        Intent intent = new Intent(getActivity(), ViewImageActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void navigateToPaint(Drawing drawing) {
        Intent intent = new Intent(getActivity(), ViewImageActivity.class);
        startActivityForResult(intent, 2);
    }

    @Override
    public void navigateToComment() {
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        startActivityForResult(intent, 3);
    }

    @Override
    public void showMoreOptions(Drawing drawing) {

        // A fresh menu is built on every call, and the drawing is set before the menu pops up.
        setBottomPopUpMenu();
        bottomPopUpMenu.setDrawing(drawing);
        Log.d("Menu", bottomPopUpMenu.toString());
        bottomPopUpMenu.popupMenu();

        // Photo ownership needs both a photo and its user; otherwise the photo counts as not the
        // account holder's.
        if (drawing.getPhoto() != null && drawing.getPhoto().getUser() != null) {
            bottomPopUpMenu.setIsMyPhoto(drawing.getPhoto().getUser().getId() == accountHolderUser.getId() );
        } else {
            bottomPopUpMenu.setIsMyPhoto(false);
        }

        // A drawing without a url has only its photo.
        if (drawing.getUrl() == null) {
            bottomPopUpMenu.setIsPhotoOnly(true);
        } else {
            bottomPopUpMenu.setIsPhotoOnly(false);
        }

        // A drawing with no user counts as not the account holder's.
        if (drawing.getUser() == null) {
            bottomPopUpMenu.setIsMyDrawing(false);
        } else {
            bottomPopUpMenu.setIsMyDrawing(drawing.getUser().getId() == accountHolderUser.getId() );
        }

        // Drawing-only means no photo and photo-only means no url. Ownership compares user ids
        // with the account holder. Drawing-only comes last, so that no photo button it hides is
        // shown again by the photo flags.
        if (drawing.getPhoto() == null) {
            bottomPopUpMenu.setIsDrawingOnly(true);
        } else {
            bottomPopUpMenu.setIsDrawingOnly(false);
        }
        Log.d("IsNull0", "" + (bottomPopUpMenu.drawing != null ? false : true));
    }

    @Override
    public void navigateToDrawPad(Drawing drawing) {
        // Opens the draw pad dialog on the host activity; the drawing argument is not passed on.
        ShowDrawPadDialog.showDialog((AppCompatActivity) getActivity());
    }

    @Override
    public void shareDrawing(Drawing drawing) {
        // Sharing runs through the child fragment manager, so onPause can cancel it through the
        // same manager.
        DrawingShareHelper.share(getChildFragmentManager(), drawing);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any share in progress when the fragment leaves the foreground.
        DrawingShareHelper.cancel(getChildFragmentManager());
    }

    @Override
    public void savePaint(Drawing drawing) {
        // Saves the drawing url under "drawing_" plus the photo id. Success shows a dialog, and
        // failure shows a toast with the error code.
        Miscellaneous.saveImage(getActivity(), "drawing_" + drawing.getPhotoId(), "", drawing.getUrl(), new GeneralCallback() {
            @Override
            public void onError(int code, String title, String message) {
                showToastMessage(code, title, message);
            }

            @Override
            public void onSuccess() {
                DialogUtil.showMessageDialog(getActivity(), getString(R.string.message), getString(R.string.image_saved));
            }
        });
    }

    @Override
    public void savePhoto(Drawing drawing) {
        // With no photo there is nothing to save, so a toast is shown instead.
        if (drawing.getPhoto() == null) {
            showToastMessage(getString(R.string.photo_cannot_be_saved));
            return;
        }
        // Saves the photo under "photo_" plus the same photo id, so it sits beside the drawing
        // file, e.g. "photo_42" and "drawing_42".
        Miscellaneous.saveImage(getActivity(), "photo_" + drawing.getPhotoId(), "", drawing.getPhoto().getUrl(), new GeneralCallback() {
            @Override
            public void onError(int code, String title, String message) {
                showToastMessage(code, title, message);
            }

            @Override
            public void onSuccess() {
                DialogUtil.showMessageDialog(getActivity(), getString(R.string.message), getString(R.string.image_saved));
            }
        });
    }

    @Override
    public void navigateToEditProfile() {
        Intent intent = new Intent(getActivity(), UserInfoInputActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void photoDeleted() {
        // Reloads the list so the deleted item disappears, then shows a confirmation.
        refreshContent();
        showToastMessage(getString(R.string.deleted_photo_successful));
    }

    @Override
    public void paintDeleted() {
        refreshContent();
        showToastMessage(getString(R.string.deleted_photo_successful));
    }

    @Override
    public PresenterBase getPresenter() {
        return presenter;
    }

    /**
     * Host-side contract enforced in onAttach.
     */
    public interface OnFragmentInteractionListener {
        void refreshComplete();
    }

    protected void setRecyclerView() {
        // Final so the scroll listener can read its counts.
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerAdapter = new RecyclerAdapter();
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getResources().getDrawable(R.drawable.rec_shape_blank)));

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // From the layout manager: the children currently laid out, the total item count
                // and the first visible position.
                int visibleCount = manager.getChildCount();
                int totalCount = manager.getItemCount();
                int firstVisibleCount = manager.findFirstVisibleItemPosition();
                Log.d("Scroll", String.format("Scrolling %d %d %d", totalCount, firstVisibleCount, visibleCount));
                // The end is reached when the first visible position plus the visible count covers
                // all items. For example, 20 items, first visible 16 and 4 visible gives 20 <= 20,
                // which triggers loading. This check repeats on every scroll event at the end.
                if (totalCount <= (firstVisibleCount + visibleCount)) {
                    Log.d("Scroll", "Loading");
                    if (presenter instanceof DrawingListPresenter)
                        ((DrawingListPresenter) presenter).loadMoreDrawings();
                    // Inside the end-of-list branch, fast scrolls pause and slow ones resume image
                    // requests tagged PICASSO_DRAWING.
                    if (Math.abs(dy) > SCROLL_THRESHOLD) {
                        Picasso.with(getActivity()).pauseTag("PICASSO_DRAWING");
                    } else {
                        Picasso.with(getActivity()).resumeTag("PICASSO_DRAWING");
                    }

                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Tagged image loads resume whenever scrolling stops, so a pause never outlasts
                // the scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    Picasso.with(getActivity()).resumeTag("PICASSO_DRAWING");
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }



    /**
     * Binds each drawing to a card holder; the item count follows drawingArrayList.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<DrawingCardViewHolder> {

        @Override
        public DrawingCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(getActivity(), R.layout.subview_drawing_card, null);
            // Each holder receives the window size from the host ActivityBase and the shared
            // presenter.
            return new DrawingCardViewHolder(v, getActivity(), ((ActivityBase) getActivity()).getWindowWidth(), ((ActivityBase) getActivity()).getWindowHeight(), presenter);
        }

        @Override
        public void onBindViewHolder(DrawingCardViewHolder holder, int position) {
            holder.setDrawing(drawingArrayList.get(position));
        }

        @Override
        public int getItemCount() {
            return drawingArrayList.size();
        }

    }
}
