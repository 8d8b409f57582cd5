// Stand-in for the EaseUI kit's EaseUI (com.hyphenate.easeui.controller): starts the local chat
// client, holds the profile and settings providers, the activities in the foreground and the
// new-message notifier. Replaces the chat SDK's UI kit, which is not served.
package com.hyphenate.easeui.controller;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.List;

public class EaseUI {

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    public interface EaseSettingsProvider {
        boolean isMsgNotifyAllowed(EMMessage message);

        boolean isMsgSoundAllowed(EMMessage message);

        boolean isMsgVibrateAllowed(EMMessage message);

        boolean isSpeakerOpened();
    }

    private static final EaseUI sInstance = new EaseUI();

    private final List<Activity> mActivities = new ArrayList<Activity>();
    private EaseNotifier mNotifier;
    private EaseUserProfileProvider mUserProfileProvider;
    private EaseSettingsProvider mSettingsProvider;

    public static EaseUI getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, EMOptions options) {
        EMClient.getInstance().init(context, options);
        if (mNotifier == null) {
            mNotifier = new EaseNotifier(context.getApplicationContext());
        }
    }

    public EaseNotifier getNotifier() {
        return mNotifier;
    }

    public void setUserProfileProvider(EaseUserProfileProvider provider) {
        mUserProfileProvider = provider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return mUserProfileProvider;
    }

    public void setSettingsProvider(EaseSettingsProvider provider) {
        mSettingsProvider = provider;
    }

    public EaseSettingsProvider getSettingsProvider() {
        return mSettingsProvider;
    }

    public synchronized void pushActivity(Activity activity) {
        if (!mActivities.contains(activity)) {
            mActivities.add(0, activity);
        }
    }

    public synchronized void popActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public synchronized boolean hasForegroundActivities() {
        return !mActivities.isEmpty();
    }
}
