// Stand-in for the EaseUI kit's EaseNotifier (com.hyphenate.easeui.model): posts a system
// notification for the chat messages that reach the signed-in user and that the settings provider
// lets through. Replaces the chat SDK's UI kit, which is not served.
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;

public class EaseNotifier {

    private static final int NOTIFY_ID = 0x0341;
    private static final String CHANNEL_ID = "chat";

    private final Context mContext;
    private int mNewMsgCount;

    public EaseNotifier(Context context) {
        mContext = context;
    }

    public synchronized void reset() {
        mNewMsgCount = 0;
        getManager().cancel(NOTIFY_ID);
    }

    public synchronized void onNewMsgs(List<EMMessage> messages) {
        EaseUI easeUI = EaseUI.getInstance();
        String me = EMClient.getInstance().getCurrentUser();
        EMMessage last = null;
        for (EMMessage message : messages) {
            boolean toMe = me != null && me.equals(message.getTo()) && !me.equals(message.getFrom());
            EaseUI.EaseSettingsProvider settings = easeUI.getSettingsProvider();
            // Only isMsgNotifyAllowed is consulted here, unlike EaseUI's notifier, which also asks
            // isMsgSoundAllowed and isMsgVibrateAllowed before playing a tone or vibrating.
            if (toMe && (settings == null || settings.isMsgNotifyAllowed(message))) {
                mNewMsgCount++;
                last = message;
            }
        }
        if (last == null) {
            return;
        }

        String text;
        if (mNewMsgCount == 1) {
            String name = last.getFrom();
            EaseUI.EaseUserProfileProvider profiles = easeUI.getUserProfileProvider();
            EaseUser user = profiles != null ? profiles.getUser(name) : null;
            if (user != null && user.getNick() != null) {
                name = user.getNick();
            }
            text = name + ": " + last.getText();
        } else {
            text = mNewMsgCount + "条新消息";
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            getManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(mContext.getApplicationInfo().icon)
                .setContentTitle(mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()))
                .setContentText(text)
                .setAutoCancel(true);
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(mContext, NOTIFY_ID, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        getManager().notify(NOTIFY_ID, builder.build());
    }

    private NotificationManager getManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
