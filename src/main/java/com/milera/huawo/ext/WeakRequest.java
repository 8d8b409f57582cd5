/*
 * Queues best-effort server requests and image downloads so that callers can start them and move
 * on without waiting or handling failures. Each public static method wraps its arguments in one
 * private Runnable and enqueues it on a single shared TaskQueue, which decides when each task
 * runs. Every task first asks SessionManager for a valid session, and if there is none it logs and
 * returns. Otherwise it sends one Rx-based API call with the session's auth. The three save tasks
 * instead download an image through the shared OkHttp client into the public download folder and
 * register it with the media store. Errors are printed, logged or shown as toasts rather than
 * returned to the caller.
 */
package com.milera.huawo.ext;

import com.ixtenor.acommon.data.OkHttpManager;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.TaskQueue;
import com.ixtenor.acommon.util.AvailableUtil;
import com.ixtenor.acommon.util.FileUtil;
import com.ixtenor.acommon.util.IOUtil;
import com.ixtenor.acommon.util.SystemUtil;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.HuanxinManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.UpdateUserInfo;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.api.entity.UserResponse;

import java.io.File;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Subscriber;

/**
 * 非实时性的，尽力而为型的请求
 */
public class WeakRequest {

    /**
     * Static and shared by every public method, so all request types in this file go through the
     * same queue instance; the constructor argument is passed through to TaskQueue as it is.
     */
    private static final TaskQueue sRequestQueue = new TaskQueue(100);

    /**
     * Each public method only captures its argument and enqueues a task, doing no network work
     * itself. The request happens when the queue runs the task, so callers get no result or error
     * back.
     */
    public static void drawingLike(int drawingId) {
        sRequestQueue.enqueue(new TaskDrawingLike(drawingId));
    }

    public static void drawingUnlike(int drawingId) {
        sRequestQueue.enqueue(new TaskDrawingUnlike(drawingId));
    }

    /**
     * The User reference is stored, and its fields are read only when the task runs, so edits made
     * to the same object before then are what gets sent.
     */
    public static void updateUserInfo(User user) {
        sRequestQueue.enqueue(new TaskUpdateUserInfo(user));
    }

    public static void followUser(int userId) {
        sRequestQueue.enqueue(new TaskFollowUser(userId));
    }

    public static void unfollowUser(int userId) {
        sRequestQueue.enqueue(new TaskUnfollowUser(userId));
    }

    /**
     * deletePhoto and deleteDrawing take the same Drawing type but send different ids: PhotoId for
     * the photo and id for the drawing. The jubao pair follows the same split.
     */
    public static void deletePhoto(Drawing item) {
        sRequestQueue.enqueue(new TaskDeletePhoto(item));
    }

    public static void deleteDrawing(Drawing item) {
        sRequestQueue.enqueue(new TaskDeleteDrawing(item));
    }

    /**
     * The three save methods differ only in which image URL they download, and none of them calls
     * the API service.
     */
    public static void saveDrawing(Drawing item) {
        sRequestQueue.enqueue(new TaskSaveDrawing(item));
    }

    public static void saveDrawingAndPhoto(Drawing item) {
        sRequestQueue.enqueue(new TaskSaveDrawingAndPhoto(item));
    }

    public static void savePhoto(Drawing item) {
        sRequestQueue.enqueue(new TaskSavePhoto(item));
    }

    public static void jubaoDrawing(Drawing item) {
        sRequestQueue.enqueue(new TaskJubaoDrawing(item));
    }

    public static void jubaoPhoto(Drawing item) {
        sRequestQueue.enqueue(new TaskJubaoPhoto(item));
    }

    /**
     * Unlike the other tasks, this one reads data back: it fetches the user and passes the result
     * to HuanxinManager.
     */
    public static void syncUserInfoToHuanxin(int userId) {
        sRequestQueue.enqueue(new TaskSyncUserInfoToHuanxin(userId));
    }

    /**
     * Fetches one user's profile and hands the returned User to HuanxinManager.updateChatUserInfo;
     * a failed fetch is only printed and is not retried.
     */
    private static class TaskSyncUserInfoToHuanxin implements Runnable {

        /**
         * TAG only labels the invalid-session log line; each task class has its own.
         */
        private static final String TAG = "TaskSyncUserInfoToHuanxin";
        private final int mUserId;

        private TaskSyncUserInfoToHuanxin(int userId) {
            mUserId = userId;
        }

        @Override
        public void run() {
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                // The same guard opens every task in this file: with no valid session it logs
                // under its TAG and returns before any request or file work starts.
                if (!sessionManager.isSessionValid()) {
                    CommonLog.d(TAG + ", session valid");
                    return;
                }

                // This subscriber is the only place in the file where a response is examined; the
                // other API tasks subscribe with no callbacks.
                ApiServiceManager.getInstance().getDefaultApiService()
                        .getUserInfo(mUserId,
                        sessionManager.getAuth())
                        .subscribe(new Subscriber<ApiResponse<UserResponse>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Request errors are only printed to the stack trace; nothing is
                                // retried or shown to the user.
                                if (e != null) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNext(ApiResponse<UserResponse> response) {
                                try {
                                    // A response that fails validation is turned into an unchecked
                                    // exception, because onNext cannot throw the checked
                                    // ValidateException. This ends the flow before
                                    // updateChatUserInfo is reached.
                                    response.validateOrThrow();
                                } catch (Validator.ValidateException e) {
                                    throw new RuntimeException(e);
                                }

                                // Reached only after validation has passed, and the nested
                                // response.user field is passed on unchanged.
                                User user = response.response.user;

                                // 更新聊天头像/昵称
                                HuanxinManager.getInstance().updateChatUserInfo(user);
                            }
                        });

            } catch (Throwable e) {
                // Catches anything thrown while getting the singletons or starting the call, so a
                // failing task prints the error and ends instead of letting it escape run.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the jubao request for the photo by PhotoId. subscribe() is called with no callbacks,
     * so the result is never read.
     */
    private static class TaskJubaoPhoto implements Runnable {

        private static final String TAG = "TaskJubaoPhoto";
        private final Drawing mItem;

        private TaskJubaoPhoto(Drawing item) {
            mItem = item;
        }

        @Override
        public void run() {
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                if (!sessionManager.isSessionValid()) {
                    CommonLog.d(TAG + ", session valid");
                    return;
                }

                // Same pattern as the other API tasks: build the call with the session auth and
                // subscribe without handlers.
                ApiServiceManager.getInstance().getDefaultApiService()
                        .jubaoPhoto(mItem.PhotoId,
                        sessionManager.getAuth())
                        .subscribe();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the photo variant, but keyed by the drawing's id field.
     */
    private static class TaskJubaoDrawing implements Runnable {

        private static final String TAG = "TaskJubaoDrawing";
        private final Drawing mItem;

        private TaskJubaoDrawing(Drawing item) {
            mItem = item;
        }

        @Override
        public void run() {
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                if (!sessionManager.isSessionValid()) {
                    CommonLog.d(TAG + ", session valid");
                    return;
                }

                ApiServiceManager.getInstance().getDefaultApiService()
                        .jubaoDrawing(mItem.id,
                        sessionManager.getAuth())
                        .subscribe();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the photo in its original form, saves it to the public download directory and
     * registers it in the media store. The other two save tasks share this exact sequence, with
     * only the URL differing.
     */
    private static class TaskSavePhoto implements Runnable {

        private static final String TAG = "TaskSavePhoto";
        private final Drawing mItem;

        private TaskSavePhoto(Drawing item) {
            mItem = item;
        }

        @Override
        public void run() {
            // Declared outside the try so the finally block can close and delete whatever was
            // opened or created before an early return or an exception.
            File tmpFile = null;
            Response response = null;
            InputStream is = null;
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                if (!sessionManager.isSessionValid()) {
                    CommonLog.d(TAG + ", session valid");
                    return;
                }

                // A null directory means there is nowhere to write, so the user sees the
                // storage-check toast and nothing is downloaded.
                File tmpFileDir = FileUtil.getPublicDownloadDir();
                if (tmpFileDir == null) {
                    ToastUtil.showMessage("保存失败, 请检查 sd 卡");
                    return;
                }

                // The temp file is created before any download, so a storage problem is reported
                // before the network is used. Its name starts with "huawo" and ends with ".jpg".
                tmpFile = FileUtil.createNewTmpFileQuietly("huawo", ".jpg", tmpFileDir);
                if (tmpFile == null) {
                    ToastUtil.showMessage("保存失败, 请检查 sd 卡");
                    return;
                }

                // Shown before the request because execute() below blocks the thread running this
                // task until the response arrives.
                ToastUtil.showMessage("保存中...");

                // ImageUrlUtil turns the stored photo URL into an original-image URL before
                // fetching.
                String imageUrl = ImageUrlUtil.getOriginalImage(mItem.getPhotoUrl());
                OkHttpClient client = OkHttpManager.getInstance().getOkHttpClient();

                Request request = new Request.Builder().url(
                        imageUrl
                ).get().build();
                response = client.newCall(request).execute();
                // Only exactly 200 counts as success. A 404, a 500 or even a 204 ends with the
                // failure toast, and finally then deletes the temp file.
                if (response.code() != 200) {
                    ToastUtil.showMessage("保存失败");
                    return;
                }

                is = response.body().byteStream();
                // Copies the body stream into the temp file. A result above zero is taken as
                // success; zero or less shows the failure toast and leaves tmpFile set, so finally
                // removes it.
                if (IOUtil.copy(is, tmpFile, AvailableUtil.always(), null) > 0) {
                    SystemUtil.addToMediaStore(tmpFile);
                    // Nulling tmpFile after a successful save keeps the finally block from passing
                    // the newly registered image to deleteFileQuietly.
                    tmpFile = null;
                    ToastUtil.showMessage("已保存到相册");
                } else {
                    ToastUtil.showMessage("保存失败");
                }

            } catch (Throwable e) {
                // Any Throwable, including network errors from execute(), gets the same failure
                // toast as a bad status code.
                ToastUtil.showMessage("保存失败");
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the early returns. The stream is closed first,
                // then the response, and then the temp file is deleted unless the success path
                // cleared it.
                IOUtil.closeQuietly(is);
                IOUtil.closeQuietly(response);
                FileUtil.deleteFileQuietly(tmpFile);
            }
        }
    }

    /**
     * Same save sequence as TaskSavePhoto, but the image URL is built from both the drawing and
     * photo URLs plus the username.
     */
    private static class TaskSaveDrawingAndPhoto implements Runnable {

        private static final String TAG = "TaskSaveDrawingAndPhoto";
        private final Drawing mItem;

        private TaskSaveDrawingAndPhoto(Drawing item) {
            mItem = item;
        }

        @Override
        public void run() {
            File tmpFile = null;
            Response response = null;
            InputStream is = null;
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                if (!sessionManager.isSessionValid()) {
                    CommonLog.d(TAG + ", session valid");
                    return;
                }

                File tmpFileDir = FileUtil.getPublicDownloadDir();
                if (tmpFileDir == null) {
                    ToastUtil.showMessage("保存失败, 请检查 sd 卡");
                    return;
                }

                tmpFile = FileUtil.createNewTmpFileQuietly("huawo", ".jpg", tmpFileDir);
                if (tmpFile == null) {
                    ToastUtil.showMessage("保存失败, 请检查 sd 卡");
                    return;
                }

                ToastUtil.showMessage("保存中...");

                // AliyunImageHelper builds one URL from three inputs: the drawing URL, the photo
                // URL and the username. The task downloads that single URL and saves whatever
                // image it returns.
                String imageUrl = AliyunImageHelper.getSaveBottomImage(mItem.getDrawingUrl(), mItem.getPhotoUrl(), mItem.getUsername());
                OkHttpClient client = OkHttpManager.getInstance().getOkHttpClient();

                Request request = new Request.Builder().url(
                        imageUrl
                ).get().build();
                response = client.newCall(request).execute();
                if (response.code() != 200) {
                    ToastUtil.showMessage("保存失败");
                    return;
                }

                is = response.body().byteStream();
                if (IOUtil.copy(is, tmpFile, AvailableUtil.always(), null) > 0) {
                    SystemUtil.addToMediaStore(tmpFile);
                    tmpFile = null;
                    ToastUtil.showMessage("已保存到相册");
                } else {
                    ToastUtil.showMessage("保存失败");
                }

            } catch (Throwable e) {
                ToastUtil.showMessage("保存失败");
                e.printStackTrace();
            } finally {
                IOUtil.closeQuietly(is);
                IOUtil.closeQuietly(response);
                FileUtil.deleteFileQuietly(tmpFile);
            }
        }
    }

    /**
     * Same save sequence again, this time keyed on the drawing URL instead of the photo URL.
     */
    private static class TaskSaveDrawing implements Runnable {

        private static final String TAG = "TaskSaveDrawing";
        private final Drawing mItem;

        private TaskSaveDrawing(Drawing item) {
            mItem = item;
        }

        @Override
        public void run() {
            File tmpFile = null;
            Response response = null;
            InputStream is = null;
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                if (!sessionManager.isSessionValid()) {
                    CommonLog.d(TAG + ", session valid");
                    return;
                }

                File tmpFileDir = FileUtil.getPublicDownloadDir();
                if (tmpFileDir == null) {
                    ToastUtil.showMessage("保存失败, 请检查 sd 卡");
                    return;
                }

                tmpFile = FileUtil.createNewTmpFileQuietly("huawo", ".jpg", tmpFileDir);
                if (tmpFile == null) {
                    ToastUtil.showMessage("保存失败, 请检查 sd 卡");
                    return;
                }

                ToastUtil.showMessage("保存中...");

                // Original-image form of the drawing URL, as TaskSavePhoto does for the photo.
                String imageUrl = ImageUrlUtil.getOriginalImage(mItem.getDrawingUrl());
                OkHttpClient client = OkHttpManager.getInstance().getOkHttpClient();

                Request request = new Request.Builder().url(
                        imageUrl
                ).get().build();
                response = client.newCall(request).execute();
                if (response.code() != 200) {
                    ToastUtil.showMessage("保存失败");
                    return;
                }

                is = response.body().byteStream();
                if (IOUtil.copy(is, tmpFile, AvailableUtil.always(), null) > 0) {
                    SystemUtil.addToMediaStore(tmpFile);
                    tmpFile = null;
                    ToastUtil.showMessage("已保存到相册");
                } else {
                    ToastUtil.showMessage("保存失败");
                }

            } catch (Throwable e) {
                ToastUtil.showMessage("保存失败");
                e.printStackTrace();
            } finally {
                IOUtil.closeQuietly(is);
                IOUtil.closeQuietly(response);
                FileUtil.deleteFileQuietly(tmpFile);
            }
        }
    }

    /**
     * Deletes by the drawing's id. The response is not read, so the caller never learns whether
     * the server removed it.
     */
    private static class TaskDeleteDrawing implements Runnable {

        private static final String TAG = "TaskDeleteDrawing";
        private final Drawing mItem;

        private TaskDeleteDrawing(Drawing item) {
            mItem = item;
        }

        @Override
        public void run() {
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                if (!sessionManager.isSessionValid()) {
                    CommonLog.d(TAG + ", session valid");
                    return;
                }

                // The result is not observed; only a Throwable raised while building or starting
                // the call reaches the catch below.
                ApiServiceManager.getInstance().getDefaultApiService()
                        .deleteDrawing(mItem.id,
                        sessionManager.getAuth())
                        .subscribe();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes by PhotoId, not id, even though it receives the same Drawing type as
     * TaskDeleteDrawing.
     */
    private static class TaskDeletePhoto implements Runnable {

        private static final String TAG = "TaskDeletePhoto";
        private final Drawing mItem;

        private TaskDeletePhoto(Drawing item) {
            mItem = item;
        }

        @Override
        public void run() {
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                if (!sessionManager.isSessionValid()) {
                    CommonLog.d(TAG + ", session valid");
                    return;
                }

                // The result is not observed here either; the PhotoId value is read from the
                // Drawing at run time.
                ApiServiceManager.getInstance().getDefaultApiService()
                        .deletePhoto(mItem.PhotoId,
                        sessionManager.getAuth())
                        .subscribe();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unfollow and follow each take a plain int user id and send it with the session auth, and
     * neither reads the response.
     */
    private static class TaskUnfollowUser implements Runnable {

        private static final String TAG = "TaskUnfollowUser";
        private final int mUserId;

        private TaskUnfollowUser(int userId) {
            mUserId = userId;
        }

        @Override
        public void run() {
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                if (!sessionManager.isSessionValid()) {
                    CommonLog.d(TAG + ", session valid");
                    return;
                }

                // The result is not observed; a failure is visible only through the stack trace
                // printed in the catch.
                ApiServiceManager.getInstance().getDefaultApiService()
                        .unfollowUser(mUserId,
                        sessionManager.getAuth())
                        .subscribe();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of TaskUnfollowUser, calling followUser with the same id and auth.
     */
    private static class TaskFollowUser implements Runnable {

        private static final String TAG = "TaskFollowUser";
        private final int mUserId;

        private TaskFollowUser(int userId) {
            mUserId = userId;
        }

        @Override
        public void run() {
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                if (!sessionManager.isSessionValid()) {
                    CommonLog.d(TAG + ", session valid");
                    return;
                }

                ApiServiceManager.getInstance().getDefaultApiService()
                        .followUser(mUserId,
                        sessionManager.getAuth())
                        .subscribe();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the user's id together with an UpdateUserInfo body built from the same User.
     */
    private static class TaskUpdateUserInfo implements Runnable {

        private static final String TAG = "TaskUpdateUserInfo";
        private final User mUser;

        private TaskUpdateUserInfo(User user) {
            mUser = user;
        }

        @Override
        public void run() {
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                if (!sessionManager.isSessionValid()) {
                    CommonLog.d(TAG + ", session valid");
                    return;
                }

                // UpdateUserInfo.create runs here, at execution time, so the body reflects the
                // User fields as they are when the queue reaches this task, not when
                // updateUserInfo was called.
                ApiServiceManager.getInstance().getDefaultApiService()
                        .updateUserInfo(mUser.id, UpdateUserInfo.create(mUser),
                        sessionManager.getAuth())
                        .subscribe();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like and unlike send the drawing id as a string rather than an int.
     */
    private static class TaskDrawingUnlike implements Runnable {

        private static final String TAG = "TaskDrawingUnlike";
        private final int mDrawingId;

        private TaskDrawingUnlike(int drawingId) {
            mDrawingId = drawingId;
        }

        @Override
        public void run() {
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                if (!sessionManager.isSessionValid()) {
                    CommonLog.d(TAG + ", session valid");
                    return;
                }

                // String.valueOf turns the int id into its decimal text, so drawing 42 is sent as
                // "42".
                ApiServiceManager.getInstance().getDefaultApiService()
                        .drawingUnlike(String.valueOf(mDrawingId),
                        sessionManager.getAuth())
                        .subscribe();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of TaskDrawingUnlike, calling drawingLike. Liking and then unliking the same drawing
     * enqueues two separate tasks, so the final effect depends on the order in which the queue
     * runs them.
     */
    private static class TaskDrawingLike implements Runnable {

        private static final String TAG = "TaskDrawingLike";
        private final int mDrawingId;

        private TaskDrawingLike(int drawingId) {
            mDrawingId = drawingId;
        }

        @Override
        public void run() {
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                if (!sessionManager.isSessionValid()) {
                    CommonLog.d(TAG + ", session valid");
                    return;
                }

                // The result is not observed; the task ends as soon as subscribe returns.
                ApiServiceManager.getInstance().getDefaultApiService()
                        .drawingLike(String.valueOf(mDrawingId),
                        sessionManager.getAuth())
                        .subscribe();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
