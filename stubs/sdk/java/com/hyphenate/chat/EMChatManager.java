// Stand-in for the Hyphenate chat SDK's EMChatManager (com.hyphenate.chat): a local chat with no
// server. A sent message is stored in the conversations of both users, counted unread for the
// receiver and handed to the registered message listeners; the receiver's listeners get it again
// at the receiver's next login, as the chat server delivers what came while signed out. Replaces
// the closed chat SDK.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    // owner -> (chat user -> conversation)
    private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<String, Map<String, EMConversation>>();
    private final List<EMMessageListener> mMessageListeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!mMessageListeners.contains(listener)) {
            mMessageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        mMessageListeners.remove(listener);
    }

    /**
     * The conversation of the signed-in user with the given chat user, or null when signed out.
     */
    public EMConversation getConversation(String username) {
        String owner = EMClient.getInstance().getCurrentUser();
        if (owner == null || username == null) {
            return null;
        }
        return getConversation(owner, username);
    }

    public int getUnreadMsgsCount() {
        String owner = EMClient.getInstance().getCurrentUser();
        int count = 0;
        if (owner != null) {
            synchronized (mConversations) {
                Map<String, EMConversation> conversations = mConversations.get(owner);
                if (conversations != null) {
                    for (EMConversation conversation : conversations.values()) {
                        count += conversation.getUnreadMsgCount();
                    }
                }
            }
        }
        return count;
    }

    public void sendMessage(EMMessage message) {
        // signed out, or no chat user: not sent
        if (message.getFrom() == null || message.getTo() == null) {
            return;
        }
        getConversation(message.getFrom(), message.getTo()).add(message);
        if (!message.getTo().equals(message.getFrom())) {
            getConversation(message.getTo(), message.getFrom()).add(message);
        }

        List<EMMessage> messages = Collections.singletonList(message);
        for (EMMessageListener listener : mMessageListeners) {
            listener.onMessageReceived(messages);
        }
    }

    /**
     * Hands the messages that reached the user while signed out to the listeners.
     */
    void deliverOffline(String user) {
        List<EMMessage> messages = new ArrayList<EMMessage>();
        synchronized (mConversations) {
            Map<String, EMConversation> conversations = mConversations.get(user);
            if (conversations != null) {
                for (EMConversation conversation : conversations.values()) {
                    messages.addAll(conversation.takeUndelivered());
                }
            }
        }
        if (!messages.isEmpty()) {
            for (EMMessageListener listener : mMessageListeners) {
                listener.onMessageReceived(messages);
            }
        }
    }

    private EMConversation getConversation(String owner, String username) {
        synchronized (mConversations) {
            Map<String, EMConversation> conversations = mConversations.get(owner);
            if (conversations == null) {
                conversations = new HashMap<String, EMConversation>();
                mConversations.put(owner, conversations);
            }
            EMConversation conversation = conversations.get(username);
            if (conversation == null) {
                conversation = new EMConversation(owner);
                conversations.put(username, conversation);
            }
            return conversation;
        }
    }
}
