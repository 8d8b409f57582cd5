// Stand-in for the Hyphenate chat SDK's EMClient (com.hyphenate.chat): the local chat client. Login
// keeps the user that messages are sent from; there is no server, and disconnect(code) plays its
// ending of a login. Replaces the closed chat SDK.
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    private static final EMClient sInstance = new EMClient();

    // error codes of the chat SDK
    private static final int GENERAL_ERROR = 1;
    private static final int INVALID_USER_NAME = 101;
    private static final int USER_ALREADY_LOGIN = 200;

    private final EMChatManager mChatManager = new EMChatManager();
    private final List<EMConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

    private Context mContext;
    private volatile String mCurrentUser;

    public static EMClient getInstance() {
        return sInstance;
    }

    public void init(Context context, EMOptions options) {
        mContext = context.getApplicationContext();
    }

    public EMChatManager chatManager() {
        return mChatManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        mConnectionListeners.add(listener);
    }

    public String getCurrentUser() {
        return mCurrentUser;
    }

    public void login(String username, String password, EMCallBack callback) {
        if (mContext == null) {
            callback.onError(GENERAL_ERROR, "chat client not initialized");
        } else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(INVALID_USER_NAME, "invalid user name or password");
        } else if (mCurrentUser != null) {
            callback.onError(USER_ALREADY_LOGIN, "already signed in as " + mCurrentUser);
        } else {
            mCurrentUser = username;
            callback.onSuccess();
            for (EMConnectionListener listener : mConnectionListeners) {
                listener.onConnected();
            }
            mChatManager.deliverOffline(username);
        }
    }

    /**
     * For tests: the chat server ends this login (206 signed in on another device, 207 account
     * removed, 305 account forbidden); the client is signed out and the connection listeners told.
     */
    public void disconnect(int errorCode) {
        mCurrentUser = null;
        for (EMConnectionListener listener : mConnectionListeners) {
            listener.onDisconnected(errorCode);
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        mCurrentUser = null;
        callback.onSuccess();
    }
}
