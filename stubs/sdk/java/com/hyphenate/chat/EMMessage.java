// Stand-in for the Hyphenate chat SDK's EMMessage (com.hyphenate.chat): a text message of the local
// chat, with its string attributes. Replaces the closed chat SDK.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    public enum ChatType {
        Chat
    }

    private final String mFrom;
    private final String mTo;
    private final String mText;
    private final long mMsgTime;
    private final Map<String, String> mAttributes = new HashMap<String, String>();
    // unread by its receiver
    private boolean mUnread = true;

    private EMMessage(String from, String to, String text) {
        mFrom = from;
        mTo = to;
        mText = text;
        mMsgTime = System.currentTimeMillis();
    }

    /**
     * A text message from the signed-in user to the given chat user.
     */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, content);
    }

    public void setAttribute(String key, String value) {
        mAttributes.put(key, value);
    }

    public String getStringAttribute(String key) throws HyphenateException {
        String value = mAttributes.get(key);
        if (value == null) {
            throw new HyphenateException("attribute " + key + " not found");
        }
        return value;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public ChatType getChatType() {
        return ChatType.Chat;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public String getText() {
        return mText;
    }

    boolean isUnread() {
        return mUnread;
    }

    void setUnread(boolean unread) {
        mUnread = unread;
    }
}
