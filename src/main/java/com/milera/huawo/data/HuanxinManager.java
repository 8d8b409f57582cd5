/*
 * Connects the app session to the Hyphenate/EaseUI chat SDK. The singleton's constructor reads the
 * stored notification switch, registers the profile and settings providers, initialises EaseUI and
 * adds message, connection and activity-lifecycle listeners, so AppContext must be ready before it
 * is first used. syncSession signs the chat client in or out to match SessionManager, and asks the
 * server to create chat credentials when they are missing. Incoming messages feed a 100-entry
 * profile cache keyed by user id, which EaseUI reads through getUser. Forced disconnects sign the
 * user out and open the sign-in screen.
 */
package com.milera.huawo.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;
import com.ixtenor.acommon.App;
import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.data.StorageManager;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.TaskQueue;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.ixtenor.acommon.util.NetUtil;
import com.milera.app.ToastUtil;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.api.entity.UserResponse;
import com.milera.huawo.module.main.MainActivity;
import com.milera.huawo.module.sign.SignActivity;
import com.milera.huawo.util.ChatUtil;

import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HuanxinManager {

    private static final String TAG = "HuanxinManager";


    public static HuanxinManager getInstance() {
        return InstanceHolder.sInstance;
    }

    private static class InstanceHolder {
        private static final HuanxinManager sInstance = new HuanxinManager();
    }

    private static final String APP_KEY = "YOUR_EASEMOB_APP_KEY";
    private static final String CLIENT_ID = "YOUR_EASEMOB_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_EASEMOB_CLIENT_SECRET";

    private static final String KEY_IM_ON = "extras.IM_ON";

    /**
     * Used only for writing the IM switch to storage.
     */
    private final TaskQueue mQueue = new TaskQueue(1);
    /**
     * Holds the pending credential request; every sign-in, sign-out and sync clears it.
     */
    private final SubscriptionHolder mImCreateSubscriptionHolder = new SubscriptionHolder();

    /**
     * Controls only whether new messages reach the EaseUI notifier; profile updates happen either
     * way.
     */
    private boolean mImOn;

    private final EaseUserProfileProviderImpl mEaseUserProfileProvider;
    private final EaseSettingsProviderImpl mEaseSettingsProvider;

    private HuanxinManager() {
        // Runs before any provider or listener is registered, so mImOn is already set when a
        // message can arrive.
        loadSettings();

        mEaseUserProfileProvider = new EaseUserProfileProviderImpl();
        EaseUI.getInstance().setUserProfileProvider(mEaseUserProfileProvider);

        mEaseSettingsProvider = new EaseSettingsProviderImpl();
        EaseUI.getInstance().setSettingsProvider(mEaseSettingsProvider);

        EMOptions options = new EMOptions();
        // 设置Appkey，如果配置文件已经配置，这里可以不用设置
        options.setRequireAck(true);
        options.setAppKey(APP_KEY);

        EaseUI.getInstance().init(AppContext.getContext(), options);

        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListenerImpl());
        EMClient.getInstance().addConnectionListener(new EMConnectionListenerImpl());

        Application application = (Application) AppContext.getContext().getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Every resumed activity is pushed and every paused one popped, so EaseUI's
                // activity stack follows the foreground; the notifier is also reset on each
                // resume.
                EaseUI.getInstance().pushActivity(activity);
                EaseUI.getInstance().getNotifier().reset();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                EaseUI.getInstance().popActivity(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public void init() {
        mImCreateSubscriptionHolder.clear();

        syncSession();
    }

    public boolean isImOn() {
        return mImOn;
    }

    public void setImOn(boolean on) {
        mImOn = on;
        // Re-syncs the chat session, then queues the new value for storage as "true" or "false",
        // the form loadSettings reads back.
        notifySettingsChanged();
    }

    public void syncSession() {
        mImCreateSubscriptionHolder.clear();

        int userId = SessionManager.getInstance().getUserId();
        // Outcomes: no user id above 0 or no user snapshot signs out; a missing chat id or
        // password signs out and then requests credentials; otherwise the own profile is cached
        // and the client signs in.
        if (userId <= 0) {
            // 未登录
            signOut();
        } else {
            // 已登录
            User user = SessionManager.getInstance().getUserSnap();
            if (user == null) {
                // 数据缺失，放弃
                signOut();
            } else {
                String emId = user.emId;
                String emPwd = user.emPasswd;
                if (TextUtils.isEmpty(emId) || TextUtils.isEmpty(emPwd)) {
                    // 本地存储的 em 账号信息缺失
                    // 登出，同时从服务器同步 em 账号信息
                    signOut();
                    // signOut clears mImCreateSubscriptionHolder, so it is called before
                    // syncEmWithServer stores the new request there.
                    syncEmWithServer();
                } else {
                    // 本地存储的 em 账号信息正常，登入
                    updateChatUserInfo(user);
                    // Caching the own profile with the current time lets it win over older message
                    // stamps.
                    signIn(emId, emPwd);
                }
            }
        }
    }

    private void syncEmWithServer() {
        mImCreateSubscriptionHolder.clear();
        // Without a network no request is made and nothing retries here; the next syncSession
        // tries again.
        if (!NetUtil.hasActiveNetwork()) {
            CommonLog.d(TAG + " no active network (cancel syncEmWithServer)");
            return;
        }

        mImCreateSubscriptionHolder.setSubscription(ApiServiceManager.getInstance().getDefaultApiService()
                .createEm(SessionManager.getInstance().getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<UserResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(ApiResponse<UserResponse> apiResponse) {
                        try {
                            apiResponse.validateOrThrow();
                        } catch (Throwable e) {
                            // This exception ends in onError, which only prints the stack trace,
                            // so a failed response changes nothing.
                            throw new RuntimeException(e);
                        }

                        User user = apiResponse.response.user;
                        int userId = user.id;
                        String emId = user.emId;
                        String emPwd = user.emPasswd;
                        if (userId <= 0 || TextUtils.isEmpty(emId) || TextUtils.isEmpty(emPwd)) {
                            //  服务器端接口错误？本地不做处理
                            return;
                        }

                        User userSnap = SessionManager.getInstance().getUserSnap();
                        // The session may have changed while the request ran, so credentials go
                        // only into the snapshot of the same user id.
                        if (userSnap == null || userSnap.id != userId) {
                            // 本地用户信息缺失(退出登录了？)，不处理
                            return;
                        }

                        userSnap.emId = emId;
                        userSnap.emPasswd = emPwd;
                        userSnap.updatedAt = new Date();
                        SessionManager.getInstance().syncUserInfo(userSnap, false);
                    }
                }));
    }

    private void loadSettings() {
        String valueForImOn = StorageManager.getInstance().getSetting(KEY_IM_ON);
        // Only a stored "false", in any letter case, turns notifications off; a missing value
        // (null) or any other text leaves them on.
        mImOn = !"false".equalsIgnoreCase(valueForImOn);
    }

    private void signIn(final String id, String password) {
        mImCreateSubscriptionHolder.clear();

        // The outcome is only logged; a failed login is not retried here.
        EMClient.getInstance().login(id, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                CommonLog.d(TAG + " login success id:" + id);
            }

            @Override
            public void onError(int i, String s) {
                CommonLog.d(TAG + " login error code:" + i + ", error:" + s);
            }

            @Override
            public void onProgress(int i, String s) {
                CommonLog.d(TAG + " login progress progress:" + i + ", status:" + s);
            }
        });
    }

    private void signOut() {
        mImCreateSubscriptionHolder.clear();

        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                CommonLog.d(TAG + " logout success");
            }

            @Override
            public void onError(int i, String s) {
                CommonLog.d(TAG + " logout error code:" + i + ", error:" + s);
            }

            @Override
            public void onProgress(int i, String s) {
                CommonLog.d(TAG + " logout progress progress:" + i + ", status:" + s);
            }
        });
    }

    private class EMConnectionListenerImpl implements EMConnectionListener {

        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(int i) {
            CommonLog.d(TAG + " onDisconnected error:" + i);
            // The three codes named in the comments below each show a message and force the
            // app-wide sign-out; any other code is only logged.
            if (i == 207) {
                // 帐号被删除
                ToastUtil.showMessage("帐号被删除");
                signOutWithClearActivity();
            } else if (i == 206) {
                // 帐号已经在其他设备登录
                ToastUtil.showMessage("帐号已在另外一台设备上登录");
                signOutWithClearActivity();
            } else if (i == 305) {
                // 帐号受限
                ToastUtil.showMessage("帐号受限");
                signOutWithClearActivity();
            }
        }
    }

    private class EMMessageListenerImpl implements EMMessageListener {

        @Override
        public void onMessageReceived(List<EMMessage> list) {
            // The sender's profile, stamped on each message, names the chat and its notification.
            if (list != null) {
                for (EMMessage emMessage : list) {
                    updateChatUserInfo(emMessage);
                }
            }
            // The switch gates only the notification; profiles above are recorded either way.
            if (isImOn()) {
                if (list != null) {
                    EaseUI.getInstance().getNotifier().onNewMsgs(list);
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {

        }
    }

    public static class ChatUser {
        public long updateTime;
        public String avatar;
        public String username;
        public int userId;
        public String emId;

        public EaseUser toEaseUser() {
            EaseUser easeUser = null;
            // Returns null when the user id is 0 or below or the chat id is empty, and getUser
            // then also returns null.
            if (userId > 0 && !TextUtils.isEmpty(emId)) {
                easeUser = new EaseUser(emId);
                easeUser.setAvatar(avatar);
                easeUser.setNickname(username);
                easeUser.setNick(username);
            }
            return easeUser;
        }
    }

    private class EaseUserProfileProviderImpl implements EaseUI.EaseUserProfileProvider {

        /**
         * With sizeOf returning 1 the limit of 100 counts entries, so adding a 101st user drops
         * the least recently used profile.
         */
        private LruCache<Integer, ChatUser> mChatUserCache = new LruCache<Integer, ChatUser>(100) {
            @Override
            protected int sizeOf(Integer key, ChatUser value) {
                return 1;
            }
        };

        private ChatUser getChatUser(int userId) {
            return mChatUserCache.get(userId);
        }

        @Override
        public EaseUser getUser(String username) {
            // The user id is parsed from the chat name; a name without a positive id, or a user
            // not in the cache, gives null.
            int userId = ChatUtil.findUserIdFromUsername(username);
            if (userId > 0) {
                ChatUser chatUser = getChatUser(userId);
                if (chatUser != null) {
                    return chatUser.toEaseUser();
                }
            }
            return null;
        }

        private void updateChatUserInfo(long updateTime, int userId, String emId, String username, String avatar) {
            ChatUser chatUser = HuanxinManager.EaseUserProfileProviderImpl.this.getChatUser(userId);
            boolean needUpdate = true;
            if (chatUser != null) {
                // Only a strictly newer stamp replaces the entry, e.g. cached at 1000 and offered
                // 1000 keeps the old one, while 1001 replaces it.
                needUpdate = chatUser.updateTime < updateTime;
            }
            if (needUpdate) {
                // A fresh object is stored instead of editing the cached one, so ChatUser
                // instances already handed out by getChatUser stay unchanged.
                chatUser = new ChatUser();
                chatUser.updateTime = updateTime;
                chatUser.userId = userId;
                chatUser.emId = emId;
                chatUser.username = username;
                chatUser.avatar = avatar;
                mChatUserCache.put(userId, chatUser);
            }
        }
    }

    private class EaseSettingsProviderImpl implements EaseUI.EaseSettingsProvider {
        private String mChatIngEmId;

        public void setChatIngEmId(String chatIngEmId) {
            mChatIngEmId = chatIngEmId;
        }

        /**
         * 如果处于聊天详情页，并且收到的新消息是属于当前正在会话的，不再弹出通知
         */
        @Override
        public boolean isMsgNotifyAllowed(EMMessage message) {
            // Suppresses only one-to-one messages from the chat currently open, comparing chat ids
            // without regard to case; group messages, or no open chat (null), always notify.
            return message.getChatType() != EMMessage.ChatType.Chat || mChatIngEmId == null || !mChatIngEmId.equalsIgnoreCase(message.getFrom());
        }

        @Override
        public boolean isMsgSoundAllowed(EMMessage message) {
            return true;
        }

        @Override
        public boolean isMsgVibrateAllowed(EMMessage message) {
            return true;
        }

        @Override
        public boolean isSpeakerOpened() {
            return true;
        }
    }

    /**
     * Records both parties from message attributes, stamped with the message time. A return inside
     * the first try block ends the whole method, so the recipient is recorded only when the sender
     * id is present and maps to a positive user id. A HyphenateException in the first block is
     * caught, and the second block still runs.
     */
    public void updateChatUserInfo(EMMessage emMessage) {
        if (emMessage == null) {
            return;
        }

        long updateTime = emMessage.getMsgTime();

        try {
            String fromUserId = emMessage.getStringAttribute("fromUserId");
            if (TextUtils.isEmpty(fromUserId)) {
                return;
            }

            String fromUserName = emMessage.getStringAttribute("fromUserName");
            String fromUserPortrait = emMessage.getStringAttribute("fromUserPortrait");
            // The sender's chat id is stored as its emId, and the user id is parsed from it.
            int userId = ChatUtil.findUserIdFromUsername(fromUserId);
            if (userId <= 0) {
                return;
            }

            mEaseUserProfileProvider.updateChatUserInfo(updateTime, userId, fromUserId, fromUserName, fromUserPortrait);
        } catch (HyphenateException e) {
            if (App.getBuildConfigAdapter().isDebug()) {
                e.printStackTrace();
            }
        }

        try {
            String toUserId = emMessage.getStringAttribute("toUserId");
            if (TextUtils.isEmpty(toUserId)) {
                return;
            }

            String toUserName = emMessage.getStringAttribute("toUserName");
            String toUserPortrait = emMessage.getStringAttribute("toUserPortrait");
            int userId = ChatUtil.findUserIdFromUsername(toUserId);
            if (userId > 0) {
                mEaseUserProfileProvider.updateChatUserInfo(updateTime, userId, toUserId, toUserName, toUserPortrait);
            }
        } catch (HyphenateException e) {
            if (App.getBuildConfigAdapter().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    public void updateChatUserInfo(User user) {
        // Needs a chat id and a positive user id; the current wall-clock time becomes the stamp.
        if (user == null || TextUtils.isEmpty(user.emId) || user.id <= 0) {
            return;
        }

        long updateTime = System.currentTimeMillis();
        mEaseUserProfileProvider.updateChatUserInfo(updateTime, user.id, user.emId, user.username, user.avatar);
    }

    /**
     * 获取特定用户聊天相关的信息
     */
    public ChatUser getChatUser(int userId) {
        // Returns the shared cached object or null; only the updateChatUserInfo methods fill the
        // cache.
        return mEaseUserProfileProvider.getChatUser(userId);
    }

    /**
     * 弹到登陆界面
     */
    private void signOutWithClearActivity() {
        // Clears the app session first, then starts the main screen and the sign-in screen in that
        // order, so the sign-in screen ends up on top. Android requires NEW_TASK when an activity
        // is started from a context that is not an activity.
        SessionManager.getInstance().signOut();
        Context context = AppContext.getContext();
        Intent intent = MainActivity.startIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        intent = SignActivity.startIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void setChatIngEmId(String emId) {
        // A null id lets every message notify.
        mEaseSettingsProvider.setChatIngEmId(emId);
    }

    private void notifySettingsChanged() {
        syncSession();
        mQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                // mImOn is read when the task runs, so it stores whatever value is current at that
                // moment.
                StorageManager.getInstance().setSetting(KEY_IM_ON, mImOn ? "true" : "false");
            }
        });
    }

}
