/*
 * Shows one drawing, or the photo it was drawn on, at full width with its author, like count and
 * actions, acting as the view half of a presenter pair. onCreateView inflates the layout and
 * initializeView binds widgets, sends every click except cancel to the presenter, builds the
 * bottom menu, creates the presenter and hands it the page type from the arguments. The presenter
 * then pushes data back through setDrawing, setUser, showMoreOptions, saveImage and the navigation
 * methods. setDrawing stores the drawing and image type that rebuilding the menu and saving later
 * read, and it calls into the menu, so initializeView must have run first.
 */
package cn.com.milera.huawo.gui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.gui.activity.ActivityBase;
import cn.com.milera.huawo.gui.activity.ProfileActivity;
import cn.com.milera.huawo.gui.widget.BottomPopUpMenu;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.ViewImagePresenter;
import cn.com.milera.huawo.presenter.impl.ViewImagePresenterImpl;
import cn.com.milera.huawo.util.DialogUtil;
import cn.com.milera.huawo.util.DrawingShareHelper;
import cn.com.milera.huawo.util.Miscellaneous;
import cn.com.milera.huawo.viewmodel.ViewImageView;

import com.squareup.picasso.Picasso;

public class ViewImageFragment extends FragmentBase implements ViewImageView {
    /**
     * Bundle key under which newInstance stores the page type and initializeView reads it back.
     */
    private static final String PAGE_TYPE_TAG = "PAGE_TYPE";

    private BottomPopUpMenu bottomPopUpMenu;

    private ViewImagePresenter presenter;

    private int pageType = 1;

    private View mainView;

    private ImageView imageView;

    private ImageView avatar;

    private TextView textUserName;

    private View buttonCancel;

    private View buttonMore;

    private View buttonLike;

    private View buttonDraw;

    private View buttonShare;

    private ImageView likeIcon;

    private TextView textViewNumLikes;

    private View bottomDialog;

    /**
     * Stays null until the presenter calls setDrawing; refreshView, saveImage and the menu setup
     * read it.
     */
    private Drawing drawing;

    /**
     * Set only by setDrawing and 0 before then; 1 selects the drawing URL and a drawing-only menu,
     * and any other value selects the photo.
     */
    private int imageType;

    private User currentUser;

    /**
     * The page type goes into the arguments bundle rather than a field, so Android restores it
     * when it recreates the fragment.
     */
    public static ViewImageFragment newInstance(int pageType) {
        ViewImageFragment fragment = new ViewImageFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE_TYPE_TAG, pageType);
        fragment.setArguments(args);
        Log.d("Image Type Set", "" + pageType);
        return fragment;
    }

    public void initializeView(Bundle savedInstance) {
        // Reads the value newInstance stored; the default 1 applies only when the key is missing.
        pageType = getArguments().getInt(PAGE_TYPE_TAG, 1);

        avatar = (ImageView) mainView.findViewById(R.id.imageView_avatar);
        textUserName = (TextView) mainView.findViewById(R.id.text_username);
        buttonMore = mainView.findViewById(R.id.menu_more);
        imageView = (ImageView) mainView.findViewById(R.id.imageView);
        buttonCancel = mainView.findViewById(R.id.button_cancel);
        buttonShare = mainView.findViewById(R.id.button_share);
        buttonDraw = mainView.findViewById(R.id.button_draw);
        buttonLike = mainView.findViewById(R.id.button_like);
        likeIcon = (ImageView) mainView.findViewById(R.id.like_icon);
        textViewNumLikes = (TextView) mainView.findViewById(R.id.textView_likes);


        bottomDialog = mainView.findViewById(R.id.bottom_dialog);

        // The application context must be the DataManager; the current user is compared against
        // the owners of the drawing or photo to set the menu's ownership flags.
        currentUser = ((DataManager) getActivity().getApplicationContext()).getAppData().getCurrentUser();

        buttonLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.clickOnLike();
            }
        });

        buttonDraw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.clickOnDraw();
            }
        });

        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.clickOnShare();
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.clickOnUser();
            }
        });

        textUserName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.clickOnUser();
            }
        });

        buttonMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.clickOnMore();
            }
        });
        // Cancel skips the presenter and closes the host directly, so the host must extend
        // ActivityBase.
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ActivityBase) getActivity()).finishThisView();
            }
        });

        // The menu is built while drawing is still null, so it starts unconfigured; the presenter
        // is created next and then given pageType, which replaces the 0 that resumePresenter
        // passed from imageType.
        setBottomPopUpMenu();
        resumePresenter();
        presenter.setImageType(pageType);

    }

    /**
     * Builds a fresh menu on every call, whose callbacks forward to the presenter, then applies
     * the current drawing and ownership flags if a drawing is loaded.
     */
    private void setBottomPopUpMenu() {
        bottomPopUpMenu = new BottomPopUpMenu(getActivity(), bottomDialog) {

            @Override
            public void onShareClicked(Drawing drawing) {
                presenter.clickOnShare();
            }

            @Override
            public void onSaveDrawingClicked(Drawing drawing) {
                presenter.save(drawing.getUrl());
            }

            @Override
            public void onSavePhotoClicked(Drawing drawing) {
                // A drawing without a photo has nothing to save here, so the tap does nothing.
                if (drawing.getPhoto() != null) presenter.save(drawing.getPhoto().getUrl());
            }

            @Override
            public void onReportPhotoClicked(Drawing drawing) {
                // Re-sends pageType before each report or delete so the presenter acts on the same
                // kind of image this page shows.
                presenter.setImageType(pageType);
                presenter.report();
            }

            @Override
            public void onReportDrawingClicked(Drawing drawing) {
                presenter.setImageType(pageType);
                presenter.report();
            }

            @Override
            public void onCancelClicked() {
            }

            @Override
            public void onDeletePhotoClicked(final Drawing drawing) {
                Log.d("Delete", "Photo");
                presenter.setImageType(pageType);
                // The delete request goes out only from onConfirm; dismissing with cancel leaves
                // everything as it was.
                DialogUtil.showMessageDialog(ViewImageFragment.this.getActivity(), ViewImageFragment.this.getString(R.string.app_name), ViewImageFragment.this.getString(R.string.title_confirm_delete_photo),
                        new DialogUtil.OnButtonListener() {

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                presenter.delete();
                            }
                        }
                );
            }

            @Override
            public void onDeleteDrawingClicked(final Drawing drawing) {
                Log.d("Delete", "Drawing");
                presenter.setImageType(pageType);
                DialogUtil.showMessageDialog(ViewImageFragment.this.getActivity(), ViewImageFragment.this.getString(R.string.app_name), ViewImageFragment.this.getString(R.string.title_confirm_delete_drawing), new DialogUtil.OnButtonListener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        presenter.delete();
                    }
                });
            }

            @Override
            public void onSavePhotoAndDrawingClicked(Drawing drawing) {
            }
        };

        // On the first call from initializeView drawing is null and this block is skipped;
        // setDrawing and showMoreOptions apply the configuration later.
        if (drawing != null) {
            if (imageType == 1) {
                bottomPopUpMenu.setDrawing(drawing);
                // Ownership is a plain id comparison: a drawing by user 42 viewed by user 42 is
                // marked as the current user's.
                bottomPopUpMenu.setIsMyDrawing(drawing.getUser().getId() == currentUser.getId() ? true : false);
                bottomPopUpMenu.setIsDrawingOnly(true);
            } else {
                if (drawing == null || drawing.getPhoto() != null) {
                    bottomPopUpMenu.setDrawing(drawing);
                    bottomPopUpMenu.setIsMyPhoto(drawing.getPhoto().getUser().getId() == currentUser.getId() ? true : false);
                }
                bottomPopUpMenu.setIsPhotoOnly(true);
            }

        }

    }

    @Override
    public PresenterBase getPresenter() {
        return presenter;
    }

    /**
     * Creates the presenter only once; later calls keep the existing instance.
     */
    protected void resumePresenter() {
        if (presenter == null) {
            presenter = new ViewImagePresenterImpl((DataManager) getActivity().getApplicationContext(), this);
            presenter.setImageType(imageType);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mainView = inflater
                .inflate(R.layout.fragment_view_image, container, false);
        initializeView(savedInstanceState);
        return mainView;
    }

    @Override
    public void setDrawing(Drawing drawing, int drawingType) {
        this.drawing = drawing;
        this.imageType = drawingType;

        if (drawingType == 1) {
            // The URL suffix asks for an image at window width with a 4:3 height; with a width of
            // 1080 integer math gives 1080 * 4 / 3 = 1440.
            Picasso.with(getActivity()).load(drawing.getUrl()
                    + Miscellaneous.getPictureUrlSuffix(((ActivityBase) getActivity()).getWindowWidth(), ((ActivityBase) getActivity()).getWindowWidth() * 4 / 3)).placeholder(R.drawable.draw_placeholder).into(imageView);

            bottomPopUpMenu.setDrawing(drawing);
            bottomPopUpMenu.setIsMyDrawing(drawing.getUser().getId() == currentUser.getId());
            bottomPopUpMenu.setIsDrawingOnly(true);

        } else {
            // With no photo, the draw button is disabled and the image view keeps its previous
            // content, but the menu is still switched to photo-only below.
            if (drawing.getPhoto() == null) {
                buttonDraw.setEnabled(false);

            } else {
                Picasso.with(getActivity())
                        .load(drawing.getPhoto().getUrl() + Miscellaneous.getPictureUrlSuffix(((ActivityBase) getActivity()).getWindowWidth(), ((ActivityBase) getActivity()).getWindowWidth() * 4 / 3))
                        .placeholder(R.drawable.draw_placeholder)
                        .into(imageView);

                bottomPopUpMenu.setDrawing(drawing);
                bottomPopUpMenu.setIsMyPhoto(drawing.getPhoto().getUser().getId() == currentUser.getId() ? true : false);

            }
            bottomPopUpMenu.setIsPhotoOnly(true);
        }

        setUser(drawing.getUser());
        // The icon reflects the like state reported by the drawing, orange when liked and light
        // otherwise.
        if (drawing.isLiked()) likeIcon.setImageResource(R.drawable.like_orange);
        else likeIcon.setImageResource(R.drawable.like_light);

        // Concatenating with "" passes a String, since TextView.setText(int) would treat the count
        // as a resource id.
        textViewNumLikes.setText("" + drawing.getLikesCount());
    }

    @Override
    public void setUser(User user) {
        // A null user only clears the name; the avatar keeps whatever it last showed.
        if (user == null) {
            textUserName.setText("");
        } else {
            textUserName.setText(user.getUsername());
            // The avatar is loaded into a square one fifth of the window width, for example 216 by
            // 216 on a 1080-wide window.
            Picasso.with(getActivity())
                    .load(user.getAvatar())
                    .resize(((ActivityBase) getActivity()).getWindowWidth() / 5,
                            ((ActivityBase) getActivity()).getWindowWidth() / 5).centerInside().placeholder(R.drawable.avatar_placeholder).into(avatar);
        }

    }

    @Override
    public void showMoreOptions() {
        Log.d("Bottom", "popup menu");
        // Rebuilding right before showing makes the menu reflect the latest drawing and imageType
        // from setDrawing.
        setBottomPopUpMenu();
        bottomPopUpMenu.popupMenu();
    }

    @Override
    public void navigateToUser() {

        // The intent carries no extras, and the result comes back to this fragment with request
        // code 0.
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void navigateToDrawPad() {
        ShowDrawPadDialog.showDialog((ActivityBase) getActivity());
    }

    @Override
    public void shareDrawing(Drawing drawing) {
        DrawingShareHelper.share(getChildFragmentManager(), drawing);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any share started through the child fragment manager once the fragment leaves
        // the foreground.
        DrawingShareHelper.cancel(getChildFragmentManager());
    }

    @Override
    public void saveImage(String url) {
        Log.d("Save", "fragment saving " + url);
        showToastMessage("保存中……");
        showProgress();
        // The file name is a prefix chosen by imageType plus the photo id; imageType 1 with photo
        // id 7 gives "drawing_7", otherwise "photo_7". drawing must already be set.
        Miscellaneous.saveImage(getActivity(), (imageType == 1 ? "drawing_" : "photo_") + drawing.getPhotoId(), "", url,
                new GeneralCallback() {

                    @Override
                    public void onSuccess() {
                        // The save finishes asynchronously, so the fragment may be detached by
                        // then; with no activity, the dialog, toast and hideProgress are all
                        // skipped.
                        if (getActivity() != null) {
                            DialogUtil.showMessageDialog(getActivity(), getString(R.string.message),
                                    getString(R.string.image_saved));
                            hideProgress();
                        }
                    }

                    @Override
                    public void onError(int code, String title, String message) {
                        if (getActivity() != null) {
                            showToastMessage(code, title, message);
                            hideProgress();
                        }
                    }
                });

    }

    @Override
    public void refreshView() {
        // Re-renders from the stored drawing and type, so it relies on setDrawing having run at
        // least once.
        setDrawing(drawing, imageType);
    }

    @Override
    public View getBottomMenu() {
        // Returns the container the bottom menu was built on, so the presenter can reach it.
        return bottomDialog;
    }

    @Override
    public void refreshComplete() {
        hideProgress();
    }

    @Override
    public void finishThisView() {
        ((ActivityBase) getActivity()).finishThisView();

    }
}
