/*
 * Starts the analytics library with the build channel and a fixed app key. It also hooks every
 * activity's resume and pause, so sessions are tracked without code in each activity. The
 * remaining static methods each send one named event with no parameters. MainApplication calls
 * init once, and only in the main process. Each init call registers another lifecycle callback.
 */
package com.milera.huawo.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.lang.CommonLog;
import com.umeng.analytics.MobclickAgent;

public class UmengConfig {

    private static final String TAG = "UmengConfig";

    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    public static void init() {
        // The channel comes from the build config adapter that App's configuration provides, so
        // that configuration must be built first.
        String channelId = App.getBuildConfigAdapter().getChannel();
        CommonLog.d(TAG + " init channel: " + channelId + ", app key: " + UMENG_APP_KEY);
        // The library is configured with AppContext's context, so that context must already be set
        // when init runs.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(AppContext.getContext(),
                UMENG_APP_KEY, channelId, MobclickAgent.EScenarioType.E_UM_NORMAL, true));

        // 在应用中注册接口, 对 Activity 的生命周期进行检测

        Application application = (Application) AppContext.getContext().getApplicationContext();
        // Registered on the Application, these callbacks fire for every activity in the process. A
        // second init would add a second set, and each resume and pause would then be reported
        // twice.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume is followed by a pause of the same activity, which keeps the
                // library's start and end calls balanced.
                MobclickAgent.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                MobclickAgent.onPause(activity);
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

    // 主界面：
    // 主界面点击首页
    public static void eventMainClickHome() {
        // Each event name is the method name without its "event" prefix, e.g.
        // eventFeedClickStartDraw sends FeedClickStartDraw. The string identifies the event, so
        // changing it separates new counts from earlier ones.
        MobclickAgent.onEvent(AppContext.getContext(), "MainClickHome");
    }

    // 主界面点击＋号
    public static void eventMainClickPlus() {
        MobclickAgent.onEvent(AppContext.getContext(), "MainClickPlus");
    }

    // 主界面点击个人中心
    public static void eventMainClickProfileMine() {
        MobclickAgent.onEvent(AppContext.getContext(), "MainClickProfileMine");
    }

    // 首页
    // 首页点击精选
    public static void eventHomeClickJingXuan() {
        // Like the other event methods, this takes no arguments and reads the context from
        // AppContext when called, so code without a Context can use it.
        MobclickAgent.onEvent(AppContext.getContext(), "HomeClickJingXuan");
    }

    // 首页点击悬赏
    public static void eventHomeClickXuanShangGuangChang() {
        MobclickAgent.onEvent(AppContext.getContext(), "HomeClickXuanShangGuangChang");
    }

    // 首页点击最新
    public static void eventHomeClickZuiXin() {
        MobclickAgent.onEvent(AppContext.getContext(), "HomeClickZuiXin");
    }

    // 首页点击关注
    public static void eventHomeClickGuanZhu() {
        MobclickAgent.onEvent(AppContext.getContext(), "HomeClickGuanZhu");
    }

    // Feeds流
    // Feed点击图片
    public static void eventFeedClickPhoto() {
        MobclickAgent.onEvent(AppContext.getContext(), "FeedClickPhoto");
    }

    // Feed点击画作
    public static void eventFeedClickDrawing() {
        MobclickAgent.onEvent(AppContext.getContext(), "FeedClickDrawing");
    }

    // Feed点击用户名或头像
    public static void eventFeedClickUsernameOrAvatar() {
        MobclickAgent.onEvent(AppContext.getContext(), "FeedClickUsernameOrAvatar");
    }

    // Feed点击约画
    public static void eventFeedClickYueHua() {
        MobclickAgent.onEvent(AppContext.getContext(), "FeedClickYueHua");
    }

    // Feed点击更多
    public static void eventFeedClickMore() {
        MobclickAgent.onEvent(AppContext.getContext(), "FeedClickMore");
    }

    // Feed点击喜欢
    public static void eventFeedClickLike() {
        MobclickAgent.onEvent(AppContext.getContext(), "FeedClickLike");
    }

    // Feed回复评论
    public static void eventFeedClickComment() {
        MobclickAgent.onEvent(AppContext.getContext(), "FeedClickComment");
    }

    // Feed回复点击查看更多评论
    public static void eventFeedClickCommentMore() {
        MobclickAgent.onEvent(AppContext.getContext(), "FeedClickCommentMore");
    }

    // Feed点击重玩
    public static void eventFeedClickReplay() {
        MobclickAgent.onEvent(AppContext.getContext(), "FeedClickReplay");
    }

    // Feed点击我要画
    public static void eventFeedClickStartDraw() {
        MobclickAgent.onEvent(AppContext.getContext(), "FeedClickStartDraw");
    }

    // ＋点击创作
    public static void eventPlusClickDrawing() {
        MobclickAgent.onEvent(AppContext.getContext(), "PlusClickDrawing");
    }

    // ＋点击拍照
    public static void eventPlusClickTakePhoto() {
        MobclickAgent.onEvent(AppContext.getContext(), "PlusClickTakePhoto");
    }

}
