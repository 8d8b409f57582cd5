/*
 * Holds the signed-in session (token plus user), restores it from StorageManager at startup and
 * saves it asynchronously. signIn, signOut and syncUserInfo all end in refreshSessionTag. After
 * startup that method issues a fresh EventTag, queues a save and resyncs the JPush alias and the
 * Huanxin session. Callers notice changes by comparing the tag they last saw, directly through
 * isSessionChanged or through SessionTagHelper. Token, auth and user accessors return null, or -1
 * for the id, unless the session is valid.
 */
package com.milera.huawo.data;

import android.support.annotation.CheckResult;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtenor.acommon.data.StorageManager;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.TaskQueue;
import com.milera.huawo.ext.SimpleGson;
import com.milera.huawo.ext.WeakRequest;
import com.milera.huawo.ext.api.entity.SessionUser;
import com.milera.huawo.ext.api.entity.User;

import java.lang.reflect.Type;
import java.util.Date;

public class SessionManager {

    private static final String KEY_SESSION = "huawo.session";

    private static class InstanceHolder {
        private static final SessionManager sInstance = new SessionManager();
    }

    public static SessionManager getInstance() {
        return InstanceHolder.sInstance;
    }

    private Session mSession;
    /**
     * Single worker so session writes land in call order.
     */
    private TaskQueue mQueue = new TaskQueue(1);

    private SessionManager() {
        mSession = restoreSession();
        // mSessionTag is still null here, so the first-init branch only makes a tag: no save, and
        // no call into JPushManager, whose syncJPush itself reads SessionManager.getInstance().
        refreshSessionTag();
    }

    private Session restoreSession() {
        Session session = null;
        try {
            String json = StorageManager.getInstance().getSetting(KEY_SESSION);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = SimpleGson.getSimpleGson();
                Type type = new TypeToken<Session>() {
                }.getType();
                session = gson.fromJson(json, type);
                // A stored session with an empty token, no user or a user id of 0 or less is
                // dropped, as if none were stored.
                if (session != null && !session.isValid()) {
                    session = null;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return session;
    }

    private void saveSessionAsync() {
        mQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    // After signOut the stored entry is set to null; otherwise a copy is
                    // serialized, read from mSession when the task runs.
                    if (mSession == null) {
                        StorageManager.getInstance().setSetting(KEY_SESSION, null);
                    } else {
                        Session session = mSession.copy();
                        Gson gson = SimpleGson.getSimpleGson();
                        Type type = new TypeToken<Session>() {
                        }.getType();
                        String json = gson.toJson(session, type);
                        StorageManager.getInstance().setSetting(KEY_SESSION, json);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    public boolean isSessionValid() {
        return mSession != null && mSession.isValid();
    }

    public void signOut() {
        mSession = null;
        refreshSessionTag();
    }

    @CheckResult
    public User getUserSnap() {
        if (!isSessionValid()) {
            return null;
        }
        return mSession.user.toUser();
    }

    public void syncUserInfo(User user, boolean pushToServer) {
        HuanxinManager.getInstance().updateChatUserInfo(user);
        // Huanxin gets every user passed in, but the session changes only for the signed-in user
        // with a positive id.
        if (!isSessionValid() || user == null || user.id <= 0 || user.id != getUserId()) {
            return;
        }
        // Local edits get a new updatedAt and go to the server; otherwise a user replaces the
        // session user only when either timestamp is null or the two differ, so an identical
        // updatedAt causes no refresh or save.
        if (pushToServer) {
            user.updatedAt = new Date();
            mSession.user = SessionUser.create(user);
            refreshSessionTag();
            WeakRequest.updateUserInfo(mSession.user.toUser());
        } else {
            // user.updatedAt 可能为空
            if (user.updatedAt == null || (mSession.user.updatedAt == null) || !user.updatedAt.equals(mSession.user.updatedAt)) {
                mSession.user = SessionUser.create(user);
                refreshSessionTag();
            }
        }
    }

    /**
     * No check is done here: an empty token or a user id of 0 still refreshes and saves, but
     * isSessionValid then stays false.
     */
    public void signIn(String token, User user) {
        Session session = new Session();
        session.token = token;
        SessionUser sessionUser = SessionUser.create(user);
        session.user = sessionUser;

        mSession = session;
        refreshSessionTag();
    }

    private EventTag mSessionTag;

    /**
     * Issues a new tag without saving or syncing, so tag holders see a change while storage, JPush
     * and Huanxin are left alone.
     */
    public void refreshMemorySessionTag() {
        mSessionTag = EventTag.newTag();
    }

    private void refreshSessionTag() {
        if (mSessionTag == null) {
            // first init
            mSessionTag = EventTag.newTag();
            return;
        }
        mSessionTag = EventTag.newTag();
        saveSessionAsync();
        // update the jpush's alias user id after sign-in / sing-out
        JPushManager.getInstance().syncJPush();
        HuanxinManager.getInstance().syncSession();
    }

    public EventTag getSessionTag() {
        return mSessionTag;
    }

    /**
     * Identity comparison: any tag taken before the latest refresh counts as changed.
     */
    public boolean isSessionChanged(EventTag tag) {
        return mSessionTag != tag;
    }

    @CheckResult
    public String getToken() {
        return isSessionValid() ? mSession.token : null;
    }

    @CheckResult
    public String getAuth() {
        String token = getToken();
        // For example, token "abc" gives "bearer abc"; no valid session gives null.
        return TextUtils.isEmpty(token) ? null : "bearer " + token;
    }

    public int getUserId() {
        // -1 marks "no user"; JPushManager tests for userId > 0 before using it.
        return isSessionValid() ? mSession.user.id : -1;
    }

    public static class Session {

        public String token;

        public SessionUser user;

        public boolean isValid() {
            return !TextUtils.isEmpty(token) && user != null && user.id > 0;
        }

        public Session copy() {
            Session copy = new Session();
            copy.token = this.token;
            copy.user = SessionUser.create(this.user);
            return copy;
        }

    }

    /**
     * Remembers the last tag seen. validate adopts the current tag and fires the listener at most
     * once per change: a sign-in between two validate calls gives one callback, and a repeat call
     * gives none.
     */
    public static class SessionTagHelper {

        private final SessionManager mSessionManager;
        private Object mSessionTag;
        private final OnSessionTagChangedListener mListener;

        public SessionTagHelper(SessionManager sessionManager, OnSessionTagChangedListener listener) {
            mSessionManager = sessionManager;
            mListener = listener;
            mSessionTag = mSessionManager.getSessionTag();
        }

        /**
         * Accepts any Object; anything other than the current tag makes the next validate fire.
         */
        public void setSessionTag(Object sessionTag) {
            mSessionTag = sessionTag;
        }

        public Object getSessionTag() {
            return mSessionTag;
        }

        public void validate() {
            EventTag newSessionTag = mSessionManager.getSessionTag();
            boolean changed = mSessionTag != newSessionTag;
            mSessionTag = newSessionTag;
            if (changed && mListener != null) {
                mListener.onSessionTagChanged();
            }
        }

        public interface OnSessionTagChangedListener {
            void onSessionTagChanged();
        }
    }

}
