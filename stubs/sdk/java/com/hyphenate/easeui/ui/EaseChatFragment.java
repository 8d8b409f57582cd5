// Stand-in for the EaseUI kit's EaseChatFragment (com.hyphenate.easeui.ui): a one-to-one text chat
// screen over the local chat client. Its views are built in code (the stand-in has no resources):
// the chat user's name, the messages of the conversation, an input and a send button. Replaces the
// chat SDK's UI kit, which is not served.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

public class EaseChatFragment extends Fragment {

    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected String toChatUsername;

    private EaseChatFragmentHelper mChatFragmentHelper;
    private final MessageAdapter mAdapter = new MessageAdapter();
    private TextView mTitleView;
    private EditText mInputView;

    private final EMMessageListener mMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                if (TextUtils.equals(toChatUsername, message.getFrom()) || TextUtils.equals(toChatUsername, message.getTo())) {
                    if (getView() != null) {
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                refresh();
                            }
                        });
                    }
                    return;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /**
     * This stub calls only onSetMessageAttributes, onMessageBubbleClick and
     * onMessageBubbleLongClick on the helper, while EaseUI's fragment also calls the avatar,
     * chat-details, extend-menu and custom-row callbacks.
     */
    public void setChatFragmentListener(EaseChatFragmentHelper chatFragmentHelper) {
        mChatFragmentHelper = chatFragmentHelper;
    }

    /**
     * The input here is plain text only, unlike EaseUI's fragment, which inflates its layout and
     * also offers voice, emoji and extend-menu input.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setPadding(0, 24, 0, 24);
        root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mChatFragmentHelper != null) {
                    // The returned flag is ignored in this stub, unlike EaseUI, where a false
                    // return lets the default bubble handling run.
                    mChatFragmentHelper.onMessageBubbleClick(mAdapter.getItem(position));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mChatFragmentHelper != null) {
                    mChatFragmentHelper.onMessageBubbleLongClick(mAdapter.getItem(position));
                }
                return true;
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        mInputView = new EditText(context);
        inputBar.addView(mInputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInputView.getText().toString();
                if (!TextUtils.isEmpty(text.trim())) {
                    sendTextMessage(text);
                    mInputView.setText("");
                }
            }
        });
        inputBar.addView(sendButton);
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Only the userId argument is read, so every chat is one-to-one here, while EaseUI's
        // fragment also reads a chatType argument for group and chat-room chats.
        toChatUsername = args != null ? args.getString("userId") : null;

        String title = toChatUsername;
        EaseUI.EaseUserProfileProvider profiles = EaseUI.getInstance().getUserProfileProvider();
        EaseUser user = profiles != null && toChatUsername != null ? profiles.getUser(toChatUsername) : null;
        if (user != null && !TextUtils.isEmpty(user.getNick())) {
            title = user.getNick();
        }
        mTitleView.setText(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
        refresh();
    }

    @Override
    public void onPause() {
        EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
        super.onPause();
    }

    protected void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        if (mChatFragmentHelper != null) {
            mChatFragmentHelper.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    private void refresh() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        if (conversation != null) {
            // an open chat has read what it shows
            conversation.markAllMessagesAsRead();
            mAdapter.setMessages(conversation.getAllMessages());
        } else {
            mAdapter.setMessages(new ArrayList<EMMessage>());
        }
    }

    private static class MessageAdapter extends BaseAdapter {

        private List<EMMessage> mMessages = new ArrayList<EMMessage>();

        void setMessages(List<EMMessage> messages) {
            mMessages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            textView.setPadding(24, 12, 24, 12);
            EMMessage message = getItem(position);
            boolean mine = TextUtils.equals(message.getFrom(), EMClient.getInstance().getCurrentUser());
            textView.setGravity(mine ? Gravity.END : Gravity.START);
            textView.setText(message.getText());
            return textView;
        }
    }
}
