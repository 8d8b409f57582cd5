/*
 * Chat screen for one peer, built on EaseUI's EaseChatFragment. Both factories put the peer's
 * Huanxin id, name and avatar into the arguments, with the id under two keys. After the view is
 * created, it pairs these with the signed-in user's session snapshot in a helper. That helper
 * stamps sender and receiver name, id and avatar onto each message passed to
 * onSetMessageAttributes. While resumed, it registers the conversation id with HuanxinManager as
 * the one on screen, and it clears that on pause.
 */
package com.milera.huawo.module.chat.singlechat.ing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.ixtenor.acommon.lang.CommonLog;
import com.milera.huawo.data.HuanxinManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.entity.User;

public class SingleChatIngFragment extends EaseChatFragment {

    private static final String TAG = "SingleChatIngFragment";

    public static SingleChatIngFragment newInstance(HuanxinManager.ChatUser chatUser) {
        Bundle args = new Bundle();
        // The id is stored under userId and again under extra.USER_ID, which onViewCreated reads
        // back for the message attributes.
        args.putString("userId", chatUser.emId);
        args.putString("extra.USER_ID", chatUser.emId);
        args.putString("extra.USERNAME", chatUser.username);
        args.putString("extra.AVATAR_URL", chatUser.avatar);

        SingleChatIngFragment fragment = new SingleChatIngFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same argument layout as the ChatUser overload; the loading screen uses it after fetching a
     * User from the API.
     */
    public static SingleChatIngFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putString("userId", user.emId);
        args.putString("extra.USER_ID", user.emId);
        args.putString("extra.USERNAME", user.username);
        args.putString("extra.AVATAR_URL", user.avatar);

        SingleChatIngFragment fragment = new SingleChatIngFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Without arguments no helper is installed, so messages get none of the custom attributes
        // below.
        if (args == null) {
            CommonLog.d(TAG + " args is null");
            return;
        }

        String targetUserId = args.getString("extra.USER_ID");
        String targetUsername = args.getString("extra.USERNAME");
        String targetAvatar = args.getString("extra.AVATAR_URL");

        // Null fields become empty strings, so each attribute is later set to a non-null value.
        if (targetUserId == null) {
            targetUserId = "";
        }
        if (targetUsername == null) {
            targetUsername = "";
        }
        if (targetAvatar == null) {
            targetAvatar = "";
        }

        // With no session snapshot no listener is set at all, and messages are sent without
        // from/to attributes.
        User user = SessionManager.getInstance().getUserSnap();
        if (user != null) {
            String userId = user.emId;
            String username = user.username;
            String avatar = user.avatar;

            if (userId == null) {
                userId = "";
            }
            if (username == null) {
                username = "";
            }
            if (avatar == null) {
                avatar = "";
            }

            setChatFragmentListener(new EaseChatFragmentHelperImpl(
                    targetUserId,
                    targetUsername,
                    targetAvatar,
                    userId,
                    username,
                    avatar
            ));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No notification for the messages of the conversation on screen.
        HuanxinManager.getInstance().setChatIngEmId(toChatUsername);
    }

    @Override
    public void onPause() {
        // Clearing the id lets messages from this peer notify again once the screen is paused.
        HuanxinManager.getInstance().setChatIngEmId(null);
        super.onPause();
    }

    /**
     * Holds a fixed copy of both parties' data, taken when the view was created; profile changes
     * after that are not reflected.
     */
    private class EaseChatFragmentHelperImpl implements EaseChatFragmentHelper {

        private final String mTargetUserId;
        private final String mTargetUsername;
        private final String mTargetAvatar;

        private final String mUserId;
        private final String mUsername;
        private final String mAvatar;

        private EaseChatFragmentHelperImpl(String targetUserId, String targetUsername, String targetAvatar, String userId, String username, String avatar) {
            mTargetUserId = targetUserId;
            mTargetUsername = targetUsername;
            mTargetAvatar = targetAvatar;

            mUserId = userId;
            mUsername = username;
            mAvatar = avatar;
        }

        @Override
        public void onSetMessageAttributes(EMMessage message) {
            // set message extension
            if (message != null) {
                // from* keys carry the signed-in user's data and to* keys the peer's, each a
                // string that may be empty.
                message.setAttribute("fromUserName", mUsername);
                message.setAttribute("fromUserId", mUserId);
                message.setAttribute("fromUserPortrait", mAvatar);

                message.setAttribute("toUserName", mTargetUsername);
                message.setAttribute("toUserId", mTargetUserId);
                message.setAttribute("toUserPortrait", mTargetAvatar);
            }
        }

        @Override
        public void onEnterToChatDetails() {

        }

        @Override
        public void onAvatarClick(String username) {

        }

        @Override
        public void onAvatarLongClick(String username) {

        }

        /**
         * Returning false tells the base fragment this callback did not handle the click.
         */
        @Override
        public boolean onMessageBubbleClick(EMMessage message) {
            return false;
        }

        @Override
        public void onMessageBubbleLongClick(EMMessage message) {

        }

        @Override
        public boolean onExtendMenuItemClick(int itemId, View view) {
            // false likewise reports the extend-menu click as not handled here.
            return false;
        }

        @Override
        public EaseCustomChatRowProvider onSetCustomChatRowProvider() {

            return null;
        }
    }

}
