// Stand-in for the EaseUI kit's EaseUI (com.hyphenate.easeui.controller): starts the local chat
// client, holds the profile and settings providers and the new-message notifier. Replaces the chat
// SDK's UI kit, which is not served.
package com.hyphenate.easeui.controller;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;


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

    // The local chat's notifier posts whether or not an activity is in the foreground, so the
    // activities the app reports are not kept.
    public void pushActivity(Activity activity) {
    }

    public void popActivity(Activity activity) {
    }
}
