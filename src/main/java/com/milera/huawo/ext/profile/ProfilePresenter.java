/*
 * Loads the user whose id arrives as the view's extra "extra.USER_ID" and shows that user's
 * profile. The user is fetched from DefaultApiService on the io scheduler and delivered on the
 * Android main thread. Each fetched user is synced into SessionManager and shown wrapped in a
 * UserCache, which adapts User to ProfileHeader.Item. Session tag changes re-show the session
 * user's snapshot when the page is that user's own. mLastShowUserCacheDate holds the updatedAt of
 * the last shown user, and a user with an equal value is skipped. The fields are set in
 * onInitBackground and used by the later callbacks.
 */
package com.milera.huawo.ext.profile;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.ixtenor.acommon.util.AvailableUtil;
import com.ixtenor.acommon.util.ParseUtil;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.api.entity.UserResponse;

import java.util.Date;
import java.util.Locale;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// 展现个人主页的 presenter
public class ProfilePresenter extends BasePresenter<ProfileView> implements SessionManager.SessionTagHelper.OnSessionTagChangedListener {

    private static final String TAG = "ProfilePresenter";
    private SessionManager mSessionManager;
    private SubscriptionHolder mUserInfoLoadingSubscriptionHolder;
    private DefaultApiService mDefaultApiService;
    private SessionManager.SessionTagHelper mSessionTagHelper;

    public ProfilePresenter(ProfileView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mUserInfoLoadingSubscriptionHolder = new SubscriptionHolder();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionTagHelper = new SessionManager.SessionTagHelper(mSessionManager, this);
    }

    @Override
    public void onPrepared() {
        // A null view means there is nothing to draw into, so nothing is requested either.
        ProfileView profileView = getView();
        if (profileView == null) {
            return;
        }

        // The header is shown before any load and even when the id is invalid, so the screen gets
        // its layout regardless.
        profileView.showProfileHeader(mSessionManager.getUserId());

        int uid = getUserId(profileView);

        if (uid > 0) {
            loadUserInfo(uid);
        }
    }

    private void showProfileUser(User user) {
        ProfileView profileView = getView();
        if (profileView == null) {
            return;
        }

        // The skip applies only when both dates are set and equal. A user whose updatedAt is null
        // is always shown, and it also resets the stored date to null.
        if (mLastShowUserCacheDate != null && mLastShowUserCacheDate.equals(user.updatedAt)) {
            return;
        }

        UserCache userCache = new UserCache(mSessionManager, user);
        mLastShowUserCacheDate = userCache.user.updatedAt;
        profileView.showProfile(userCache);
    }

    private void loadUserInfo(int userId) {
        // setSubscription replaces the holder's subscription, so one holder tracks the current
        // load.
        mUserInfoLoadingSubscriptionHolder.setSubscription(mDefaultApiService.getUserInfo(userId, mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<UserResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The fixed fallback message is shown only when
                        // showDefaultNetworkThrowableMessage returns false for e.
                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            ToastUtil.showMessage("服务器忙，请稍候再试");
                        }
                    }

                    @Override
                    public void onNext(ApiResponse<UserResponse> userResponseApiResponse) {
                        // Exceptions thrown in onNext are routed to onError, which shows them. A
                        // failed or invalid response leaves the current profile on screen.
                        AvailableUtil.mustAvailable(ProfilePresenter.this);

                        try {
                            userResponseApiResponse.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // A failed validation becomes a SimpleMessageException, so onError
                            // receives a message-bearing exception instead of the validator's.
                            throw new SimpleMessageException("服务器忙");
                        }

                        // The user is synced into the session before it is shown. Any snapshot
                        // listener still goes through the same updatedAt check.
                        mSessionManager.syncUserInfo(userResponseApiResponse.response.user, false);

                        showProfileUser(userResponseApiResponse.response.user);
                    }
                })
        );
    }

    private String getUserCacheId(int userId) {
        return "user_profile_presenter_" + userId;
    }

    private int getUserId(ProfileView profilePresenter) {
        // The extra is read through String.valueOf, so any type is accepted as text, with -1 as
        // ParseUtil's default.
        int uid = ParseUtil.getInt(String.valueOf(profilePresenter.getExtraParam("extra.USER_ID")), -1);
        // Any id of 0 or below is logged and normalized to -1. For example, an extra of "0" yields
        // -1, and onPrepared then skips loading.
        if (uid <= 0) {
            CommonLog.e(TAG + " invalid user id " + uid);
            uid = -1;
        }
        return uid;
    }

    private Date mLastShowUserCacheDate;

    /**
     * Every getter tolerates a null user. Text getters return null, ids and sex return -1, and
     * flags return false.
     */
    public static class UserCache implements ProfileHeader.Item {

        public final SessionManager sessionManager;
        public final User user;

        public UserCache(SessionManager sessionManager, User user) {
            this.sessionManager = sessionManager;
            this.user = user;
        }

        @Override
        public int getSex() {
            return user == null ? -1 : user.gender;
        }

        @Override
        public String getUsername() {
            return user == null ? null : user.username;
        }

        @Override
        public String getAvatar() {
            return user == null ? null : user.avatar;
        }

        @Override
        public String getSignature() {
            return user == null ? null : user.signature;
        }

        @Override
        public String getBeenlikedText() {
            // Negative counts are clamped. A likedCount of -3 gives "被赞0次", and 12 gives "被赞12次".
            // The fans and follow texts clamp the same way.
            return user != null ? "被赞" + (user.likedCount > 0 ? user.likedCount : 0) + "次" : null;
        }

        @Override
        public String getFansText() {
            return user != null ? "粉丝" + (user.followersCount > 0 ? user.followersCount : 0) : null;
        }

        @Override
        public String getFollowText() {
            return user != null ? "关注" + (user.followingCount > 0 ? user.followingCount : 0) : null;
        }

        @Override
        public String getAddrText() {
            return user == null ? null : user.location;
        }

        @Override
        public boolean isOrderSwitch() {
            return user == null ? false : user.orderSwitch;
        }

        @Override
        public int getOrderMoney() {
            // This returns -1 whenever ordering is off, even if user.price holds a value.
            return user != null && user.orderSwitch ? user.price : -1;
        }

        @Override
        public boolean isFollow() {
            return user != null && user.following;
        }

        @Override
        public void setFollow(boolean isFollow) {
            if (user != null) {
                user.following = isFollow;
            }
        }

        @Override
        public int getUserId() {
            return user == null ? -1 : user.id;
        }

        @Override
        public boolean setOrderSwitch(boolean isOrderSwitch, int orderMoney) {
            // Only the session user's own cache can change. It returns false for another user or
            // for a null user.
            if (user != null && user.id == sessionManager.getUserId()) {
                // When nothing changed, it reports success without syncing, so no redundant
                // session update is made.
                if (user.orderSwitch == isOrderSwitch && user.price == orderMoney) {
                    return true;
                }
                user.orderSwitch = isOrderSwitch;
                user.price = orderMoney;
                sessionManager.syncUserInfo(user, true);
                return true;
            }
            return false;
        }

        @Override
        public CharSequence getOrderSwitchFormatText() {
            // The price is divided by 100 and shown with two decimals: 1250 becomes "约画 ￥12.50".
            // With ordering off or a price of 0 or less, the session user's own profile gets one
            // fixed text and other users get another.
            return user == null ? null : (user.orderSwitch && user.price > 0) ? String.format(Locale.getDefault(), "约画 ￥%.2f", user.price / 100.f) : (user.id == sessionManager.getUserId() ? "开启约画" : "未开启约画");
        }
    }

    @Override
    public void onSessionTagChanged() {
        ProfileView profileView = getView();
        // A null view can't be updated, so the change is ignored.
        if (profileView == null) {
            return;
        }

        // The session user's snapshot is passed through the same updatedAt check as a fetched
        // user, on that user's own profile only.
        User user = mSessionManager.getUserSnap();
        if (user != null && user.id == getUserId(profileView)) {
            showProfileUser(user);
        }
    }

    public void invalidateUserInfo() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                // mSessionTagHelper is created in onInitBackground, so the task checks for null
                // before calling validate.
                if (mSessionTagHelper != null) {
                    mSessionTagHelper.validate();
                }
            }
        });
    }

}
