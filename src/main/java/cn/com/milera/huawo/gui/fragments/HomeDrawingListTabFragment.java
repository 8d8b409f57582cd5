/*
 * Shows a home feed in one RecyclerView, with recommended users first and drawings after them. The
 * adapter reads two lists: recommendedUsers, which setRecommendedDrawerList fills from the
 * presenter, and the inherited drawingArrayList. Positions below the user count become user rows
 * (type 0), and every later position maps to a drawing shifted by that count. Clicks and follow
 * buttons on user rows go to the presenter. The scroll listener asks the presenter for more
 * drawings when the end is in view, and pauses Picasso loads tagged "PICASSO_DRAWING" while
 * scrolling is fast.
 */
package cn.com.milera.huawo.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.gui.activity.ActivityBase;
import cn.com.milera.huawo.gui.widget.DividerItemDecoration;
import cn.com.milera.huawo.gui.widget.DrawingCardViewHolder;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.DrawingListPresenter;
import cn.com.milera.huawo.presenter.impl.DrawingListWithRecoListPresenterImpl;
import cn.com.milera.huawo.viewmodel.HomePageTabListView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeDrawingListTabFragment extends DrawingListFragment implements HomePageTabListView {


    /**
     * Puts the query URL, which may be null, into the arguments under "init_query_tag", so it
     * survives when the system re-creates the fragment.
     */
    public static HomeDrawingListTabFragment newInstance(@Nullable String initialQueryUrl) {
        HomeDrawingListTabFragment fragment = new HomeDrawingListTabFragment();
        Bundle args = new Bundle();
        args.putString("init_query_tag", initialQueryUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Its size is the offset between an adapter position and a drawing index, so every change to
     * it must be followed by an adapter refresh.
     */
    ArrayList<User> recommendedUsers;

    @Override
    protected void refreshPresenter() {
        // The presenter is built only once, and later calls keep the existing instance.
        if (presenter == null) {
            presenter = new DrawingListWithRecoListPresenterImpl((DataManager) getActivity().getApplicationContext(), this, initialQueryUrl) {
            };
        }
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        // getItemCount reads this list's size, so it must exist before the adapter is asked for
        // items.
        recommendedUsers = new ArrayList<>();
        Log.d("DrawingList", "with recommended user");
    }

    @Override
    public void setRecommendedDrawerList(@Nullable ArrayList<User> users) {
        // A null argument leaves the current rows untouched, while an empty list removes every
        // user row. A full data-set change is used because every drawing position shifts when the
        // user count changes.
        if (users != null) {
            recommendedUsers.clear();
            recommendedUsers.addAll(users);
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    // Scroll speed (in pixels per event) above which image loading is paused
    private static final int SCROLL_THRESHOLD = 20;

    /**
     * Common base that lets one adapter hold both row kinds and bind them through an untyped
     * setData call.
     */
    private abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void setData(Object data);
    }

    private class RecommendUserHolder extends ViewHolder {
        public ImageView avatar;
        public TextView name;
        public View buttonFollowed, buttonFollow;
        public View itemView;
        public RecommendUserHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.imageView_avatar);
            name = (TextView) itemView.findViewById(R.id.username);
            buttonFollow = itemView.findViewById(R.id.button_follow);
            buttonFollowed = itemView.findViewById(R.id.button_followed);
            this.itemView = itemView;
        }

        /**
         * Converts dp to pixels through the host activity, and leaves the horizontal padding at
         * zero.
         */
        public void setPadding(int paddingTopDP, int paddingBottomDP) {
            itemView.setPadding(0, (int) ((ActivityBase)getActivity()).dp2px(paddingTopDP), 0, (int)((ActivityBase)getActivity()).dp2px(paddingBottomDP));
        }

        @Override
        public void setData(Object data) {
            final User user = (User) data;
            // The avatar is cropped to a square one fifth of the window width, e.g. 216x216 px on
            // a 1080 px wide window. The tag lets the scroll listener pause and resume this load.
            Picasso.with(getActivity()).load(user.getAvatar())
                    .tag("PICASSO_DRAWING")
                    .resize(((ActivityBase)getActivity()).getWindowWidth()/5, ((ActivityBase)getActivity()).getWindowWidth()/5)
                    .placeholder(R.drawable.avatar_placeholder)
                    .centerCrop()
                    .into(avatar);
            name.setText(user.getUsername());

            // The avatar, the name and the whole row all open the same user through the presenter.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickOnUser(user);
                }
            });
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickOnUser(user);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickOnUser(user);
                }
            });

            // INVISIBLE rather than GONE keeps both buttons' space reserved, so the row does not
            // reflow when the follow state flips.
            if (user.isFollowing()) {
                buttonFollowed.setVisibility(View.VISIBLE);
                buttonFollow.setVisibility(View.INVISIBLE);
            } else {
                buttonFollowed.setVisibility(View.INVISIBLE);
                buttonFollow.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on every bind because holders are recycled, and each closure
            // must capture the user now shown.
            buttonFollowed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.unfollowUser(user);
                }
            });

            buttonFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.followUser(user);
                }
            });
        }
    }

    private class DrawingCardHolder extends ViewHolder {
        DrawingCardViewHolder drawingCardViewHolder;
        public DrawingCardHolder(View itemView, Context context, int windowWidth, int windowHeight) {
            super(itemView);
            // The presenter is handed over at construction, so it must already exist when the
            // first drawing holder is created.
            drawingCardViewHolder = new DrawingCardViewHolder(itemView, context, windowWidth, windowHeight, presenter);
        }

        @Override
        public void setData(Object data) {
            drawingCardViewHolder.setDrawing((Drawing) data);
        }
    }

    private class RecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            ViewHolder holder;
            // Type 1 comes from getItemViewType and marks a drawing card; every other type becomes
            // a recommended-user row.
            if (i == 1) {
                view = View.inflate(getActivity(), R.layout.subview_drawing_card, null);
                holder = new DrawingCardHolder(view, getActivity(), ((ActivityBase)getActivity()).getWindowWidth(), ((ActivityBase)getActivity()).getWindowHeight());
            } else {
                view = View.inflate(getActivity(), R.layout.list_item_recommended_user, null);
                holder = new RecommendUserHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            getItemViewType(i);
            if (getItemViewType(i) == 1) {
                // With 3 recommended users, position 5 shows drawing index 2.
                viewHolder.setData(drawingArrayList.get(i - recommendedUsers.size()));
            } else {

                // The first user row gets 20 dp above it, the last gets 15 dp below it, and the
                // rows between get 1 dp on each side.
                if (i == 0) {
                    ((RecommendUserHolder)viewHolder).setPadding(20, 1);
                } else if (i == recommendedUsers.size() - 1){
                    ((RecommendUserHolder)viewHolder).setPadding(1, 15);
                } else {
                    ((RecommendUserHolder)viewHolder).setPadding(1, 1);
                }

                viewHolder.setData(recommendedUsers.get(i));
            }
        }

        // Recommended users come first (type 0), drawings follow (type 1)
        @Override
        public int getItemViewType(int index) {
            // With 2 recommended users, positions 0 and 1 return 0, and position 2 onward returns
            // 1.
            if (index < recommendedUsers.size()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            return drawingArrayList.size() + recommendedUsers.size();
        }
    }

    @Override
    protected void setRecyclerView() {
        // Kept final so the scroll listener below can query the visible range.
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerAdapter = new RecyclerAdapter();

        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getResources().getDrawable(R.drawable.rec_shape_blank)));
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();

                Log.d("Scroll", String.format("Scrolling %d %d %d", totalItemCount, firstVisibleItemPosition, visibleItemCount));
                // Example: 30 items, first visible position 25 and 5 visible children gives 30 <=
                // 30, so more drawings are requested. This can repeat on later scroll events while
                // the end stays in view.
                if(totalItemCount <= (firstVisibleItemPosition + visibleItemCount)) {
                    Log.d("Scroll", "Loading");
                    // Paging is requested only when the presenter implements DrawingListPresenter.
                    if (presenter instanceof DrawingListPresenter) {
                        ((DrawingListPresenter)presenter).loadMoreDrawings();
                    }
                }

                // The absolute value makes fast scrolling in either direction pause loading.
                if (Math.abs(dy) > SCROLL_THRESHOLD) {
                    Picasso.with(getActivity()).pauseTag("PICASSO_DRAWING");
                } else {
                    Picasso.with(getActivity()).resumeTag("PICASSO_DRAWING");
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads are resumed on idle because a scroll can stop right after a fast event,
                // with no slower onScrolled call left to resume them.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Picasso.with(getActivity()).resumeTag("PICASSO_DRAWING");
                }
            }
        };
        recyclerView.addOnScrollListener(listener);

    }
}
