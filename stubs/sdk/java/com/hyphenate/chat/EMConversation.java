// Stand-in for the Hyphenate chat SDK's EMConversation (com.hyphenate.chat): the messages one chat
// user exchanged with another, kept in memory by the local chat. Replaces the closed chat SDK.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String mOwner;
    private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
    // received by the owner while signed out, not yet handed to the owner's listeners
    private final List<EMMessage> mUndelivered = new ArrayList<EMMessage>();

    EMConversation(String owner) {
        mOwner = owner;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(mMessages);
    }

    /**
     * Messages the owner received and has not opened yet.
     */
    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : mMessages) {
            if (message.isUnread() && mOwner.equals(message.getTo())) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : mMessages) {
            if (mOwner.equals(message.getTo())) {
                message.setUnread(false);
            }
        }
    }

    synchronized void add(EMMessage message) {
        mMessages.add(message);
        if (mOwner.equals(message.getTo()) && !mOwner.equals(message.getFrom())) {
            mUndelivered.add(message);
        }
    }

    synchronized List<EMMessage> takeUndelivered() {
        List<EMMessage> messages = new ArrayList<EMMessage>(mUndelivered);
        mUndelivered.clear();
        return messages;
    }
}
