/*
 * Paged list of users with follow controls. The presenter feeds rows through setUserList,
 * addUserList and clearUserList, which all change the shared userArrayList and then call refresh
 * to notify the adapter. Pull-to-refresh asks the presenter to refresh, and scrolling to the
 * bottom asks for the next page through loadMoreUsers. Each row's holder forwards taps on the
 * avatar, the name and the buttons to the presenter, while mySelf decides which row shows an edit
 * button instead of follow controls.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.UserListPresenter;
import cn.com.milera.huawo.presenter.impl.UserListPresenterImpl;
import cn.com.milera.huawo.viewmodel.UserListView;

import com.reginald.swiperefresh.CustomSwipeRefreshLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UserListActivity extends ActivityBase implements UserListView {

    /**
     * Created in setRecyclerView; refresh checks it for null, so presenter callbacks that arrive
     * before then only update the list.
     */
    RecyclerView.Adapter adapter;
    UserListPresenter presenter;

    /**
     * Backing list read directly by the adapter; it is changed in place and never replaced, so the
     * adapter always sees the current contents.
     */
    ArrayList<User> userArrayList;

    /**
     * Set by the presenter; while it is null, no row gets the edit button.
     */
    User mySelf;

    RecyclerView recyclerView;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_user_list;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        // Must exist before the presenter is created, since the presenter's callbacks write into
        // this list.
        userArrayList = new ArrayList<>();
        setTitle(getString(R.string.follows));
        // customSwipeRefreshLayout is inherited; the null check ignores a pull that happens before
        // the presenter exists.
        customSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null){
                    presenter.refresh();
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        setRecyclerView();
        // Order matters: the adapter is attached first, then the presenter is created, then the
        // first page is requested, so the first data has somewhere to go.
        resumePresenter();
        // Requests the first page explicitly; later pages come from the scroll listener.
        presenter.loadMoreUsers();
    }



    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        if (presenter == null){
            presenter = new UserListPresenterImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    public void setName(String name) {
        setTitle(name);
    }

    @Override
    public void setMyself(User myself) {
        mySelf = myself;
    }

    @Override
    public void setUserList(ArrayList<User> users) {
        // Replaces the contents in place, e.g. a refresh returning 10 users after 30 were loaded
        // leaves exactly 10 rows.
        userArrayList.clear();
        userArrayList.addAll(users);
        refresh();
    }

    @Override
    public void addUserList(ArrayList<User> users) {
        // Appends a page: 20 loaded plus a page of 10 gives 30 rows.
        userArrayList.addAll(users);
        refresh();
    }

    @Override
    public void clearUserList() {
        userArrayList.clear();
        refresh();
    }

    @Override
    public void navigateToUser(User user) {
        Intent intent = new Intent(this, ProfileActivity.class);
        // Starts the profile screen with no extras attached, under request code 1.
        startActivityForResult(intent, 1);
    }

    @Override
    public void refresh() {
        if (adapter != null){
            // Rebinds every row, since changes are not tracked per item.
            adapter.notifyDataSetChanged();
        }
    }

    void setRecyclerView(){
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter();
        recyclerView.setAdapter(adapter);
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked example: with 30 items, first visible position 22 and 8 children laid
                // out, 22 + 8 = 30 ≥ 30, so the next page is requested.
                int visibleCount = layoutManager.getChildCount();
                int totalCount = layoutManager.getItemCount();
                int firstVisibleCount = layoutManager.findFirstVisibleItemPosition();
                Log.d("Scroll", String.format("Scrolling %d %d %d", totalCount, firstVisibleCount, visibleCount));
                // Reached the end of the list: ask for the next page
                if ((totalCount) <= (firstVisibleCount + visibleCount)){
                    Log.d("Scroll", "Loading");
                    // This runs on each scroll event while the bottom is in view, so the presenter
                    // can receive repeated loadMoreUsers calls and has to tolerate them.
                    presenter.loadMoreUsers();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }


    /**
     * A single view type; each bound row takes its User from userArrayList by position.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecommendUserHolder>{

        @Override
        public RecommendUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.list_item_recommended_user, parent, false);
            return new RecommendUserHolder(v);
        }

        @Override
        public void onBindViewHolder(RecommendUserHolder holder, int position) {
            holder.setData(userArrayList.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return userArrayList.size();
        }
    }

    /**
     * Looks up the row's views once per inflated layout, so binding only sets data and listeners.
     */
    private class RecommendUserHolder extends RecyclerView.ViewHolder{

        public ImageView avatar;
        public TextView name;
        public View buttonFollow;
        public View buttonFollowed;
        public View buttonEdit;

        public RecommendUserHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.imageView_avatar);
            name = (TextView) itemView.findViewById(R.id.username);
            buttonFollow = itemView.findViewById(R.id.button_follow);
            buttonFollowed = itemView.findViewById(R.id.button_followed);
            buttonEdit = itemView.findViewById(R.id.button_edit);

        }

        /**
         * Holders are recycled, so every call resets the visibility of all three buttons and
         * reassigns every listener for the new user.
         */
        public void setData(Object o) {
            final User user = (User) o;
            // A null user leaves the recycled row showing whatever it last displayed.
            if (user != null) {
                // The avatar is resized to a square a fifth of the window width and
                // center-cropped, e.g. a 1080 px window gives 216 × 216.
                Picasso.with(UserListActivity.this)
                        .load(user.getAvatar())
                        .resize(getWindowWidth() / 5, getWindowWidth() / 5)
                        .placeholder(R.drawable.avatar_placeholder)
                        .centerCrop().into(avatar);
                name.setText(user.getUsername());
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

                // Exactly one of the follow and followed buttons is visible, chosen by
                // isFollowing; INVISIBLE keeps their space in the row.
                if (user.isFollowing()) {
                    buttonFollowed.setVisibility(View.VISIBLE);
                    buttonFollow.setVisibility(View.INVISIBLE);
                    buttonEdit.setVisibility(View.INVISIBLE);
                } else {
                    buttonFollowed.setVisibility(View.INVISIBLE);
                    buttonFollow.setVisibility(View.VISIBLE);
                    buttonEdit.setVisibility(View.INVISIBLE);
                }

                // The current user's own entry shows only the edit button
                if (mySelf != null && mySelf.getId() == user.getId()) {
                    buttonFollowed.setVisibility(View.INVISIBLE);
                    buttonFollow.setVisibility(View.INVISIBLE);
                    buttonEdit.setVisibility(View.VISIBLE);
                }
                // Listeners go on hidden buttons as well, but INVISIBLE views receive no taps, so
                // only the visible button acts.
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

                // Edit on one's own row takes the same clickOnUser path as tapping the avatar or
                // name.
                buttonEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.clickOnUser(user);
                    }
                });


            }
        }
    }
}
