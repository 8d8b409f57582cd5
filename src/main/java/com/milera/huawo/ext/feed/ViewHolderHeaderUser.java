/*
 * Binds one User into a feed header row that shows an avatar, a name and a follow or unfollow
 * button. update casts the object to User and makes the header open that user's profile. It picks
 * which button shows from whether the user is the session's own user and from user.following.
 * Follow clicks flip the flag on the User and swap the buttons before sending the request, so the
 * row changes immediately. All clicks pass through the shared event tag and the network check.
 */
package com.milera.huawo.ext.feed;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.NetworkCheckOrTip;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.WeakRequest;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.module.profile.ProfileActivity;

public class ViewHolderHeaderUser extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    /**
     * Factory used by the adapter that fixes the layout to the user header resource.
     */
    public static ViewHolderHeaderUser create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderHeaderUser(
                groupAdapter,
                inflater,
                parent,
                R.layout.zcool_hw_ext_feed_view_holder_header_user);
    }

    /**
     * The header, follow and unfollow listeners share this one checker and tag, so they go through
     * the same mark call.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500);
    private EventTag mClickEvent = EventTag.newTag();

    private View mFeedHead = ViewUtil.findViewByID(itemView, R.id.feed_head);
    private View mFeedHeadAvatar = ViewUtil.findViewByID(itemView, R.id.feed_head_avatar);
    private TextView mFeedHeadUsername = ViewUtil.findViewByID(itemView, R.id.feed_head_username);
    private View mFeedFollow = ViewUtil.findViewByID(itemView, R.id.feed_follow);
    private View mFeedUnfollow = ViewUtil.findViewByID(itemView, R.id.feed_unfollow);

    public ViewHolderHeaderUser(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);

        // Unchecked cast; each listener captures this final User, so clicks act on the most
        // recently bound user.
        final User user = (User) object;
        mFeedHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        Intent intent = ProfileActivity.startIntent(v.getContext(), user.id);
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });
        SimpleDraweeViewHelper.setImageURI(mFeedHeadAvatar, ImageUrlUtil.getSmallAvatarImage(user.avatar));
        mFeedHeadUsername.setText(user.username);

        // Comparing with the session's user id hides both buttons on the user's own entry. The
        // following flag decides only for other users.
        if (user.id == SessionManager.getInstance().getUserId()) {
            mFeedFollow.setVisibility(View.GONE);
            mFeedUnfollow.setVisibility(View.GONE);
        } else if (user.following) {
            mFeedFollow.setVisibility(View.GONE);
            mFeedUnfollow.setVisibility(View.VISIBLE);
        } else {
            mFeedFollow.setVisibility(View.VISIBLE);
            mFeedUnfollow.setVisibility(View.GONE);
        }

        // Listeners are set on both buttons on every bind; a button set to GONE cannot be tapped,
        // so only the visible one acts.
        mFeedFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        // Writing following back onto the User keeps the choice if this same
                        // object is bound again, because update reads that flag to pick the
                        // button.
                        user.following = true;
                        mFeedFollow.setVisibility(View.GONE);
                        mFeedUnfollow.setVisibility(View.VISIBLE);

                        WeakRequest.followUser(user.id);
                    }
                }
            }
        });

        mFeedUnfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        // This mirrors the follow path: the flag and buttons change first, then
                        // unfollowUser is sent, and its result is not read here.
                        user.following = false;
                        mFeedFollow.setVisibility(View.VISIBLE);
                        mFeedUnfollow.setVisibility(View.GONE);

                        WeakRequest.unfollowUser(user.id);
                    }
                }
            }
        });
    }

}
