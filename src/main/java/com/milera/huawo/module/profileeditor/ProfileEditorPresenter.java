/*
 * Drives the profile editor by reading the logged-in user's snapshot from SessionManager, pushing
 * its fields to ProfileEditorView, and turning row clicks into picker requests after a network
 * check. Each public entry point defers its work through runAfterInit, and the fields that work
 * uses are set in onInitBackground. Username, address, sex and signature edits are written into
 * the snapshot object, synced through SessionManager and redrawn at once. A new avatar is first
 * uploaded through PhotoUploadHelper on an IO thread and is applied only after the server response
 * validates. The view is fetched again at every step because getView may return null.
 */
package com.milera.huawo.module.profileeditor;

import android.net.Uri;
import android.text.TextUtils;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.NetworkCheckOrTip;
import com.milera.huawo.ext.PhotoUploadHelper;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.api.entity.UserResponse;

import java.util.Date;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileEditorPresenter extends BasePresenter<ProfileEditorView> {

    private static final String TAG = "ProfileEditorPresenter";

    /**
     * Holds the avatar upload subscription; it and the two fields below are set in
     * onInitBackground, not in the constructor.
     */
    private SubscriptionHolder mDefaultSubscriptionHolder;
    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;

    public ProfileEditorPresenter(ProfileEditorView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        // Renders the current snapshot; a null snapshot clears every row.
        User user = mSessionManager.getUserSnap();
        showUser(user);
    }

    /**
     * Pushes all five fields at once, so callers can redraw after changing any single field; with
     * no user every row receives null.
     */
    private void showUser(User user) {
        ProfileEditorView view = getView();
        if (view != null) {
            if (user == null) {
                view.showAvatar(null);
                view.showAddr(null);
                view.showSex(null);
                view.showUsername(null);
                view.showSignature(null);
            } else {
                view.showAvatar(user.avatar);
                view.showAddr(user.location);
                view.showSex(getSexName(user.gender));
                view.showUsername(user.username);
                view.showSignature(user.signature);
            }
        }
    }

    /**
     * Maps stored gender codes to labels: 1 and 2 are the two choices the view's action sheet
     * offers, 0 shows a not-set label, and any other value yields null, which leaves the row
     * blank.
     */
    private String getSexName(int gender) {
        if (gender == 1) {
            return "男";
        }
        if (gender == 2) {
            return "女";
        }

        if (gender == 0) {
            return "未设置";
        }
        return null;
    }

    /**
     * One tag shared by every click handler, so back and all row clicks pass through the same
     * getSimpleEventTag().mark check before acting.
     */
    private final EventTag mEventClick = EventTag.newTag();

    /**
     * Back goes through the same click gate as the rows, and the view closes only when mark
     * accepts it.
     */
    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ProfileEditorView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

    /**
     * The photo picker opens only after the view is present, mark accepts the click, and
     * checkNetworkOrTip returns true.
     */
    public void onUserAvatarClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ProfileEditorView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        view.startAvatarPhotoPicker();
                    }
                }
            }
        });
    }

    /**
     * Does nothing when the session has no user, since the editor is given the stored username.
     */
    public void onUsernameClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ProfileEditorView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        User user = mSessionManager.getUserSnap();
                        if (user != null) {
                            view.startUsernamePicker(user.username);
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the same gate order as the other rows: view present, click accepted by mark, network
     * available, user present.
     */
    public void onSexClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ProfileEditorView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        User user = mSessionManager.getUserSnap();
                        if (user != null) {
                            view.startSexPicker(user.gender);
                        }
                    }
                }
            }
        });
    }

    /**
     * Unlike the username, sex and signature rows, opening the city picker needs no user snapshot.
     */
    public void onAddrClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ProfileEditorView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        view.startAddrPicker();
                    }
                }
            }
        });
    }

    /**
     * The result methods skip the mark check, so a picker reply is applied regardless of recent
     * clicks.
     */
    public void onAvatarPhotoPickerResult(final String localUrl) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                dispatchAvatarPhotoPickerResult(localUrl);
            }
        });
    }

    public void onUsernamePickerResult(final String username) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                dispatchUsernamePickerResult(username);
            }
        });
    }

    public void onAddrPickerResult(final String addr) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                dispatchAddrPickerResult(addr);
            }
        });
    }

    /**
     * Returns false with no side effects when the view is gone or no path arrived; otherwise it
     * starts the upload and returns true. onAvatarPhotoPickerResult ignores the return value.
     */
    private boolean dispatchAvatarPhotoPickerResult(String localUrl) {
        CommonLog.d(TAG + " dispatchAvatarPhotoPickerResult " + localUrl);
        ProfileEditorView view = getView();
        if (view == null) {
            return false;
        }

        if (TextUtils.isEmpty(localUrl)) {
            return false;
        }

        if (localUrl.startsWith("file://")) {
            localUrl = Uri.parse(localUrl).getPath();
        }
        CommonLog.d(TAG + " dispatchAvatarPhotoPickerResult covert: " + localUrl);
        // The dialog cannot be cancelled, so both onError and a successful onNext hide it. The
        // upload runs on the IO scheduler and its callbacks run on the main thread.
        view.showLoadingDialog("正在上传头像...");
        mDefaultSubscriptionHolder.setSubscription(new PhotoUploadHelper(mDefaultApiService)
                .uploadAvatar(localUrl, mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<UserResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ProfileEditorView view = getView();
                        if (view != null) {
                            if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                ToastUtil.showMessage("服务器忙, 请稍候再试");
                            }
                            view.hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onNext(ApiResponse<UserResponse> response) {
                        ProfileEditorView view = getView();
                        if (view != null) {
                            try {
                                // A response that fails validation becomes a
                                // SimpleMessageException that carries the server's message, or a
                                // generic busy message when the server sent none.
                                response.validateOrThrow();
                            } catch (Validator.ValidateException e) {
                                if (response.response == null || TextUtils.isEmpty(response.response.message)) {
                                    throw new SimpleMessageException("服务器忙");
                                } else {
                                    throw new SimpleMessageException(response.response.message);
                                }
                            }
                            // Only avatar and updatedAt change on the snapshot; it is redrawn
                            // first and then synced, with false as the second syncUserInfo
                            // argument where the text edits pass true.
                            User userSnap = mSessionManager.getUserSnap();
                            userSnap.avatar = response.response.user.avatar;
                            userSnap.updatedAt = new Date();
                            showUser(userSnap);
                            mSessionManager.syncUserInfo(userSnap, false);
                            view.hideLoadingDialog();
                        }
                    }
                }));

        return true;
    }

    /**
     * An empty name is ignored, so a blank reply never clears the username; otherwise the snapshot
     * is edited in place, synced with true and redrawn.
     */
    private boolean dispatchUsernamePickerResult(String username) {
        CommonLog.d(TAG + " dispatchUsernamePickerResult " + username);
        ProfileEditorView view = getView();
        if (view == null) {
            return false;
        }

        if (TextUtils.isEmpty(username)) {
            return false;
        }

        User user = mSessionManager.getUserSnap();
        if (user == null) {
            return false;
        }
        user.username = username;
        mSessionManager.syncUserInfo(user, true);
        showUser(user);
        return true;
    }

    /**
     * Follows the same flow as the username: an empty city is ignored.
     */
    private boolean dispatchAddrPickerResult(String addr) {
        CommonLog.d(TAG + " dispatchAddrPickerResult " + addr);
        ProfileEditorView view = getView();
        if (view == null) {
            return false;
        }

        if (TextUtils.isEmpty(addr)) {
            return false;
        }

        User user = mSessionManager.getUserSnap();
        if (user == null) {
            return false;
        }
        user.location = addr;
        mSessionManager.syncUserInfo(user, true);
        showUser(user);
        return true;
    }

    /**
     * Sex arrives from the in-screen action sheet rather than an activity result, but it is
     * deferred through runAfterInit the same way.
     */
    public void onSexPickerResult(final int gender) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                dispatchSexPickerResult(gender);
            }
        });
    }

    private boolean dispatchSexPickerResult(int gender) {
        CommonLog.d(TAG + " dispatchSexPickerResult " + gender);
        ProfileEditorView view = getView();
        if (view == null) {
            return false;
        }

        // Only 1 and 2 are accepted, matching the action sheet ids; the check below then drops a
        // repeat of the stored value, so nothing is synced when the gender is unchanged.
        if (gender != 1 && gender != 2) {
            return false;
        }

        User user = mSessionManager.getUserSnap();
        if (user == null) {
            return false;
        }

        if (user.gender == gender) {
            return false;
        }

        user.gender = gender;
        mSessionManager.syncUserInfo(user, true);
        showUser(user);
        return true;
    }

    /**
     * Opens the signature editor with the stored signature, behind the same gates as the other
     * rows.
     */
    public void onSignatureClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ProfileEditorView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        User user = mSessionManager.getUserSnap();
                        if (user != null) {
                            view.startSignaturePicker(user.signature);
                        }
                    }
                }
            }
        });
    }

    public void onSignaturePickerResult(final String signature) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                dispatchSignaturePickerResult(signature);
            }
        });
    }

    private boolean dispatchSignaturePickerResult(String signature) {
        CommonLog.d(TAG + " dispatchSignaturePickerResult " + signature);
        ProfileEditorView view = getView();
        if (view == null) {
            return false;
        }

        User user = mSessionManager.getUserSnap();
        if (user == null) {
            return false;
        }

        // Unlike the username and city, an empty or null signature is applied: null becomes an
        // empty string, so the user can clear the signature.
        if (signature == null) {
            signature = "";
        }

        user.signature = signature;
        mSessionManager.syncUserInfo(user, true);
        showUser(user);
        return true;
    }

}
