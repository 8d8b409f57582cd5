/*
 * Shows a user's profile as one scrolling list: a header with counts, location, avatar, blurred
 * background, follow or edit buttons and an order button, then cards from one of three drawing
 * lists (selfies, own drawings, likes). The profile presenter pushes data in through setUser and
 * the set, add and clear methods. Those methods fill the three lists in place and notify the
 * single adapter. The show methods change which list currentDrawings refers to and set currentTab.
 * Scrolling to the bottom asks the presenter for the next page of the current tab. onCreateView
 * must run before the data callbacks, because they use the views, lists and adapter it creates.
 */
package cn.com.milera.huawo.gui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.gui.activity.ActivityBase;
import cn.com.milera.huawo.gui.activity.OrderPhotoChooserActivity;
import cn.com.milera.huawo.gui.activity.UserListActivity;
import cn.com.milera.huawo.gui.widget.DividerItemDecoration;
import cn.com.milera.huawo.gui.widget.DrawingCardViewHolder;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.ProfileTabPresenter;
import cn.com.milera.huawo.presenter.impl.ProfileTabPresenterImpl;
import cn.com.milera.huawo.tools.BlurTransformation;
import cn.com.milera.huawo.viewmodel.ProfileTabView;

import com.reginald.swiperefresh.CustomSwipeRefreshLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 个人主页
 */
public class MainProfileTabFragment
        extends DrawingListFragment
        implements ProfileTabView {

    /**
     * Inflated once in onCreateView and reused as the adapter's position-0 row; every header field
     * below is looked up inside it.
     */
    View headerView;
    TextView textNumFans;
    TextView textNumFollows;
    ImageView avatarView;
    TextView textLocation;
    View buttonEdit;
    View buttonFollow;
    View buttonFollowed;
    ImageView backgroundImage;

    RelativeLayout profileHeader;

    View orderButtonContainer;
    TextView orderButton;

    ProfileTabPresenter profileTabPresenter;

    /**
     * The selected tab label is coloured orange and the other two black.
     */
    TextView tabSelfy, tabDrawing, tabLike;

    /**
     * Selected tab: 0 is selfies, 1 is own drawings and 2 is likes. It picks the load-more call
     * and the empty-tab text, and any value other than 0 or 1 is handled as likes.
     */
    int currentTab;

    CustomSwipeRefreshLayout refreshLayout;


    /**
     * Last user passed to setUser, kept so refreshList can redraw the header from it.
     */
    private User pagerUser;
    private boolean isMySelf;
    /**
     * The three lists are created once in onCreateView and after that only cleared and refilled.
     * currentDrawings holds a reference to one of them, so assigning a new list object to a field
     * would leave the adapter showing the old one.
     */
    ArrayList<Drawing> selfiesDrawings;
    ArrayList<Drawing> likesDrawings;
    ArrayList<Drawing> myDrawings;
    /**
     * Refers to the list the adapter shows; the item count and bind positions are computed from
     * it.
     */
    ArrayList<Drawing> currentDrawings;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void refreshPresenter() {
        // Builds the presenter only on the first call and stores it in both fields, so typed
        // profile calls and generic list calls reach the same instance.
        if (presenter == null) {
            profileTabPresenter = new ProfileTabPresenterImpl(
                    (DataManager) getActivity().getApplicationContext(), this);
            presenter = profileTabPresenter;
        }
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        // Checks presenter rather than profileTabPresenter; refreshPresenter assigns both
        // together.
        if (presenter != null) {
            profileTabPresenter.refreshContents();
        }
        Log.d("Refresh", pagerUser.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_tab, container, false);
        // recyclerView must be assigned before setRecyclerView attaches the layout manager,
        // adapter and scroll listener to it.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        refreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        ((ActivityBase) getActivity()).setStyleRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("Refresh", "refreshing");
                if (profileTabPresenter != null) {
                    profileTabPresenter.refreshContents();
                    // The spinner is closed by a fixed five-second timer, not by the presenter's
                    // reply; onTick is left empty and only onFinish stops it.
                    new CountDownTimer(5000, 5000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            MainProfileTabFragment.this.refreshLayout.refreshComplete();
                        }
                    }.start();
                } else {
                    // Without a presenter there is nothing to reload, so the spinner stops at
                    // once.
                    refreshComplete();
                }
            }
        });
        setRecyclerView();
        // The lists must exist before anything makes the adapter count rows from currentDrawings.
        selfiesDrawings = new ArrayList<>();
        myDrawings = new ArrayList<>();
        likesDrawings = new ArrayList<>();
        currentDrawings = selfiesDrawings;

        // Inflated with no parent; it gains one only when the adapter hands it out as the header
        // row.
        headerView = View.inflate(getActivity(), R.layout.subview_profile, null);
        textNumFans = (TextView) headerView.findViewById(R.id.textView_fans);
        textLocation = (TextView) headerView.findViewById(R.id.textView_location);
        textNumFollows = (TextView) headerView.findViewById(R.id.textView_num_follows);
        buttonFollow = (View) headerView.findViewById(R.id.button_follow);
        buttonEdit = (View) headerView.findViewById(R.id.button_edit);
        buttonFollowed = (View) headerView.findViewById(R.id.button_followed);
        avatarView = (ImageView) headerView.findViewById(R.id.imageView_avatar);
        backgroundImage = (ImageView) headerView.findViewById(R.id.profile_background);
        tabSelfy = (TextView) headerView.findViewById(R.id.tab_selfy);
        tabDrawing = (TextView) headerView.findViewById(R.id.tab_drawing);
        tabLike = (TextView) headerView.findViewById(R.id.tab_like);
        profileHeader = (RelativeLayout) headerView.findViewById(R.id.profile_header);
        orderButtonContainer = headerView.findViewById(R.id.button_order_container);
        orderButton = (TextView) headerView.findViewById(R.id.button_order);

        // Must come before the next line, which dereferences the profileTabPresenter assigned
        // here.
        refreshPresenter();

        profileTabPresenter.refreshContents();

        // Selfies is the starting tab. This call also colours the tab labels, which is why the
        // header views are looked up first.
        showSelfies();
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing unless the shown user takes orders; setUser also disables
                // the button in that case.
                if (pagerUser.isOrderSwitch()) {
                    profileTabPresenter.clickOnOrder();
                }
            }
        });
        return view;
    }

    /**
     * Stops the swipe spinner if the layout exists and hides the progress indicator.
     */
    public void refreshComplete(){
        if(refreshLayout != null)
            refreshLayout.refreshComplete();
        hideProgress();
    }


    @Override
    public void refreshList() {
        // Redraws the header from the stored user and flag after the base refresh.
        super.refreshList();
        setUser(pagerUser, isMySelf);
    }

    // 设置作者信息
    @Override
    public void setUser(final User user, boolean isMyself) {
        // Stored first, so refreshList can redraw the header later with the same values.
        pagerUser = user;
        isMySelf = isMyself;
        Log.d("Profile", "User: " + user.toString());
        // Only the title depends on being attached; the header views below are used without
        // checks, so this must not run before onCreateView.
        if (getActivity() != null && user != null) {
            ((ActivityBase) getActivity()).setTitle(user.getUsername());
        }
        // Label and count are joined by one space.
        textNumFans.setText(getString(R.string.fans) +
                " " + user.getFollowersCount());
        textLocation.setText(user.getLocation());
        textNumFollows.setText(getString(R.string.follows) +
                " " + user.getFollowingCount());
        // The listeners are set again on every call and replace the earlier ones.
        textNumFollows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileTabPresenter.clickOnFollowing();
            }
        });
        textNumFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileTabPresenter.clickOnFans();
            }
        });

        // Own profile: both follow buttons become INVISIBLE, so they still take space, and the
        // edit button shows in their place. The order container is removed from the layout with
        // GONE.
        if (isMyself) {
            buttonFollowed.setVisibility(View.INVISIBLE);
            buttonFollow.setVisibility(View.INVISIBLE);
            buttonEdit.setVisibility(View.VISIBLE);
            buttonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileTabPresenter.clickOnEdit();
                }
            });
            orderButtonContainer.setVisibility(View.GONE);
        } else {
            buttonEdit.setVisibility(View.INVISIBLE);
            // Exactly one of follow and followed is visible, chosen by whether the user is already
            // followed.
            if (user.isFollowing()) {
                buttonFollowed.setVisibility(View.VISIBLE);
                buttonFollow.setVisibility(View.INVISIBLE);
            } else {
                buttonFollowed.setVisibility(View.INVISIBLE);
                buttonFollow.setVisibility(View.VISIBLE);
            }
            // These listeners capture the user from this call, so a later setUser with a different
            // user replaces them.
            buttonFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.followUser(user);
                }
            });
            buttonFollowed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.unfollowUser(user);
                }
            });

            // 设置约稿
            if (pagerUser.isOrderSwitch()) {
                orderButtonContainer.setVisibility(View.VISIBLE);
                orderButton.setBackgroundResource(R.drawable.rec_shape_orange_dark_orange_clickable_round_40dp);
                // The price is in cents and shown with two decimals, so 1550 shows as "￥15.50".
                orderButton.setText(getString(R.string.order_draw) + "￥" + String.format(Locale.US, "%.2f", pagerUser.getPrice() / 100.0));
                orderButton.setEnabled(true);
            } else {
                // A user who takes no orders still shows the container, but with grey styling, the
                // not-allowed text and a disabled button.
                orderButtonContainer.setVisibility(View.VISIBLE);
                orderButton.setBackgroundResource(
                        R.drawable.rec_shape_grey_dark_clickable_round_30dp);
                orderButton.setText(R.string.order_draw_not_allowed);
                orderButton.setEnabled(false);
            }
        }

        ActivityBase activtiy = ((ActivityBase) getActivity());
        // The avatar is scaled to fit within half the window in each dimension, keeping its aspect
        // ratio.
        Picasso.with(getContext()).load(user.getAvatar())
                .resize(activtiy.getWindowWidth() / 2,
                        activtiy.getWindowHeight() / 2)
                .centerInside()
                .placeholder(R.drawable.avatar_placeholder)
                .into(avatarView);

        // The background reuses the avatar at low resolution before blurring, at width/4 by
        // width*3/16. For example, a 1080-pixel-wide window gives 270 by 202 after integer
        // division, cropped to fill.
        Picasso.with(getContext()).load(user.getAvatar())
                .resize(activtiy.getWindowWidth() / 4,
                        activtiy.getWindowWidth() * 3 / 4 / 4)
                .centerCrop()
                .placeholder(R.drawable.avatar_placeholder)
                .transform(new BlurTransformation(getActivity()))
                .into(backgroundImage);

        // The header is the full window width and 3/4 of it tall plus 50dp. For example, width
        // 1080 gives 810 pixels plus 50dp converted to pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                activtiy.getWindowWidth(),
                activtiy.getWindowWidth() * 3 / 4 + (int)activtiy.dp2px(50));
        profileHeader.setLayoutParams(layoutParams);

        // The tab listeners only swap the shown list; they do not reload data.
        tabDrawing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDrawings();
            }
        });
        tabLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLikes();
            }
        });
        tabSelfy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelfies();
            }
        });
    }

    @Override
    public void setSelfies(ArrayList<Drawing> drawings) {
        // Cleared and refilled in place, so currentDrawings sees the new content when it points
        // here. The adapter is notified whichever tab is shown.
        selfiesDrawings.clear();
        selfiesDrawings.addAll(drawings);
        recyclerAdapter.notifyDataSetChanged();

    }

    @Override
    public void addSelfies(ArrayList<Drawing> drawings) {
        // Appends the next page after the current items; duplicates are not filtered.
        selfiesDrawings.addAll(drawings);
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void clearSelfies() {
        selfiesDrawings.clear();
        recyclerAdapter.notifyDataSetChanged();
    }

    public void showSelfies() {
        // The list changes together with currentTab, so later scroll loads and empty texts match
        // the shown tab.
        currentDrawings = selfiesDrawings;
        currentTab = 0;
        recyclerAdapter.notifyDataSetChanged();
        tabSelfy.setTextColor(getContext().getResources().getColor(R.color.orange));
        tabLike.setTextColor(getContext().getResources().getColor(R.color.font_black));
        tabDrawing.setTextColor(getContext().getResources().getColor(R.color.font_black));
    }


    public void setDrawings(ArrayList<Drawing> drawings) {
        myDrawings.clear();
        myDrawings.addAll(drawings);
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void addDrawings(ArrayList<Drawing> drawings) {
        myDrawings.addAll(drawings);
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * An empty list makes the adapter show the header plus one empty-tab row while this tab is
     * selected.
     */
    public void clearDrawings() {
        myDrawings.clear();
        recyclerAdapter.notifyDataSetChanged();
    }

    public void showDrawings() {
        currentTab = 1;
        currentDrawings = myDrawings;
        recyclerAdapter.notifyDataSetChanged();
        tabSelfy.setTextColor(getContext().getResources().getColor(R.color.font_black));
        tabLike.setTextColor(getContext().getResources().getColor(R.color.font_black));
        tabDrawing.setTextColor(getContext().getResources().getColor(R.color.orange));
    }
    /**
     * Opens the order photo picker with request code 6; the result is delivered to this fragment's
     * onActivityResult.
     */
    public void navigateToSelectPhoto() {
        Intent intent = new Intent(getActivity(), OrderPhotoChooserActivity.class);
        this.startActivityForResult(intent, 6);
    }

    public void setLikes(ArrayList<Drawing> drawings) {
        likesDrawings.clear();
        likesDrawings.addAll(drawings);
        recyclerAdapter.notifyDataSetChanged();

    }

    @Override
    public void addLikes(ArrayList<Drawing> drawings) {
        likesDrawings.addAll(drawings);
        recyclerAdapter.notifyDataSetChanged();
    }

    public void showLikes() {
        currentTab = 2;
        currentDrawings = likesDrawings;
        recyclerAdapter.notifyDataSetChanged();
        tabSelfy.setTextColor(getContext().getResources().getColor(R.color.font_black));
        tabLike.setTextColor(getContext().getResources().getColor(R.color.orange));
        tabDrawing.setTextColor(getContext().getResources().getColor(R.color.font_black));
    }

    public void clearLikes() {
        likesDrawings.clear();
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the user list with request code 1 and no extras, so the intent itself carries no user
     * or list type.
     */
    @Override
    public void navigateToFans() {
        Intent intent = new Intent(getActivity(), UserListActivity.class);
        this.startActivityForResult(intent, 1);
    }

    /**
     * Uses exactly the same intent and request code as the fans screen.
     */
    @Override
    public void navigateToFollowing() {
        navigateToFans();
    }

    protected void setRecyclerView() {
        // A vertical LinearLayoutManager is needed by the scroll listener below to find the
        // visible positions.
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerAdapter = new RecyclerAdapter();
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getResources().getDrawable(R.drawable.rec_shape_blank)));
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more when the last visible row reaches the end. For example, with 21 items
                // (header plus 20), first visible 15 and 6 visible rows, 15+6 = 21 >= 21 triggers
                // a load. The check runs on every scroll callback, so each event at the bottom
                // sends another request.
                int visibleCount = manager.getChildCount();
                int totalCount = manager.getItemCount();
                int firstVisibleCount = manager.findFirstVisibleItemPosition();
                Log.d("Scroll", String.format("Scrolling %d %d %d", totalCount, firstVisibleCount, visibleCount));
                if (totalCount <= firstVisibleCount + visibleCount) { // 是否已经到底了
                    Log.d("Scroll", "Loading");
                    // The request goes to the loader for currentTab; any tab other than 0 or 1
                    // loads likes.
                    if (currentTab == 0) {
                        profileTabPresenter.loadMoreSelfies();
                    } else if (currentTab == 1){
                        profileTabPresenter.loadMoreMyDrawings();

                    } else {
                        profileTabPresenter.loadMoreLikes();
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Common base, so the adapter can bind header, empty and card rows through one setData call
     * taking an untyped value.
     */
    private abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void setData(Object data);
    }

    /**
     * Shows the tab's empty message. The row is inflated without a parent, so its title width is
     * forced to the window width only when layout params exist.
     */
    private class EmptyViewHolder extends ViewHolder {
        TextView titleView;
        public EmptyViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }

        public void setData(Object data) {
            String title = (String) data;
            titleView.setText(title);
            if (titleView.getLayoutParams() != null) {
                titleView.getLayoutParams().width = ((ActivityBase) getActivity()).getWindowWidth();
            }
        }
    }

    /**
     * Wraps the single shared headerView rather than a fresh inflation, so the header content
     * lives in one view object.
     */
    private class HeaderHolder extends ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(Object data) {
            setUser(pagerUser, isMySelf);
            Log.d("User", pagerUser.toString());
        }
    }

    /**
     * Delegates to DrawingCardViewHolder with the window size and the list presenter, so card
     * actions go to the same presenter.
     */
    private class DrawingCardHolder extends ViewHolder {
        DrawingCardViewHolder drawingCardViewHolder;
        public DrawingCardHolder(View itemView,
                                 Context context, int width, int height) {
            super(itemView);
            drawingCardViewHolder = new DrawingCardViewHolder(itemView,
                    context, width, height, presenter);
        }

        public void setData(Object data) {
            drawingCardViewHolder.setDrawing((Drawing) data);
        }
    }

    private class RecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public MainProfileTabFragment.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            if (viewType == 1) {
                View v = View.inflate(getActivity(), R.layout.subview_drawing_card, null);
                holder = new DrawingCardHolder(v, getActivity(),
                        ((ActivityBase) getActivity()).getWindowWidth(),
                        ((ActivityBase) getActivity()).getWindowHeight());
            } else if (viewType == 0) {
                holder = new HeaderHolder(headerView);
            } else {
                View v = View.inflate(getActivity(), R.layout.subview_empty_tab, null);
                holder = new EmptyViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(MainProfileTabFragment.ViewHolder holder, int position) {
            getItemViewType(position);
            if (getItemViewType(position) == 1) {
                holder.setData(currentDrawings.get(position - 1));
            } else if (getItemViewType(position) == 2) {
                if (currentTab == 0) {
                    holder.setData(getString(R.string.no_selfies));
                } else if (currentTab == 1) {
                    holder.setData(getString(R.string.no_drawing));
                } else {
                    holder.setData(getString(R.string.no_likes));
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the header. With an empty list every other position is the
            // empty row; otherwise it is a card.
            return (position == 0) ? 0 : (currentDrawings.size() == 0) ? 2 : 1;
        }

        @Override
        public int getItemCount() {
            // An empty list gives the header plus one empty row (2). Otherwise there is one row
            // per drawing plus the header; for example, 5 drawings give 6.
            return (currentDrawings.size() == 0) ? 2 : currentDrawings.size() + 1;
        }
    }
}
