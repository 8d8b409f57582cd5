/*
 * Keeps the doodle screen's local data and runs its background uploads: the recent-color list, a
 * list of draft entries, and each draft's DoodleData, all stored as Gson JSON in one SimpleDB. The
 * Draft and RecentColors objects live in memory, are loaded once when the singleton is built, and
 * are written back by snapshotting them and queueing the write on mQueue. Each draft's doodle data
 * is saved, loaded and removed under its draftKey on that same queue, with loaded results handed
 * to the listener on the UI thread. Two uploaders work alone: one writes a transparent bitmap to a
 * temp PNG and uploads it with delayed retries, and one converts DoodleData and uploads it,
 * showing progress in a notification whose dismiss and retry taps come back through a broadcast.
 */
package com.milera.huawo.data;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import cn.com.milera.huawo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.internal.db.SimpleDB;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.TaskQueue;
import com.ixtenor.acommon.lang.ThreadPool;
import com.ixtenor.acommon.lang.Threads;
import com.ixtenor.acommon.util.FileUtil;
import com.ixtenor.acommon.util.IOUtil;
import com.milera.app.SimpleMessageException;
import com.milera.huawo.app.ApiBugReporter;
import com.milera.huawo.ext.DrawingUploadHelper;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.DrawingResponse;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.SimpleMessage;
import com.milera.huawo.ext.doodle.DoodleData;
import com.milera.huawo.ext.doodle.transform.DoodleDataTransformLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 *
 * 记录/草稿/最近使用颜色等
 */
public class DoodleManager {
    /**
     * Storage key for the JSON list of draft entries; the doodle data of each entry is stored in
     * the same SimpleDB under the entry's own draftKey, so draft keys and these fixed keys share
     * one key space.
     */
    private static final String KEY_DRAFT = "huawo.drafts";
    private static final String KEY_RECENT_COLORS = "huawo.doodle.recentColors";
    /**
     * Every storage job in this class (draft list, recent colors, per-draft doodle data) is
     * enqueued here, so loads, saves and removals all pass through the same queue instead of
     * running straight on the calling thread.
     */
    private TaskQueue mQueue = new TaskQueue(1);

    @NonNull
    private final SimpleDB mStorage;
    @NonNull
    private final Draft mDraft;
    @NonNull
    private final RecentColors mRecentColors;
    private final DoodleDataUploader mDoodleDataUploader;
    private final TransparentPictureUploader mTransparentPictureUploader;

    /**
     * mStorage must be created first, because restoreDraft and restoreRecentColors read from it.
     * Both restores run synchronously on whichever thread first calls getInstance.
     */
    private DoodleManager(){
        mStorage = new SimpleDB("hw_doodle");
        mDraft = restoreDraft();
        mRecentColors = restoreRecentColors();
        mDoodleDataUploader = new DoodleDataUploader();
        mTransparentPictureUploader = new TransparentPictureUploader();
    }

    /**
     * The holder class is initialised on the first call, so the store is opened and read only when
     * the manager is first used, and the JVM's class initialisation makes that happen once.
     */
    public static DoodleManager getInstance(){
        return InstanceHolder.sInstance;
    }

    /**
     * Gson-mapped holder for the recent colors; the colors field is what is written to and read
     * from KEY_RECENT_COLORS.
     */
    public static class RecentColors {
        public List<Integer> colors;

        /**
         * Keeps the caller's list object as is, without copying it, so edits the caller makes
         * afterwards show up in the in-memory colors.
         */
        public void replaceRecentColors(ArrayList<Integer> colors) {
            this.colors = colors;
        }

        /**
         * Builds a new list with the same entries, so the copy can be serialized or handed out
         * while the original keeps changing. The 10 is only an initial capacity, not a limit; a
         * null colors list gives an empty copy.
         */
        public RecentColors copy() {
            RecentColors recentColors = new RecentColors();
            recentColors.colors = new ArrayList<Integer>(10);
            if (colors != null) {
                recentColors.colors.addAll(colors);
            }
            return recentColors;
        }
    }

    /**
     * Never returns null: a missing or empty value, JSON that Gson maps to null or to a null
     * colors field, and any parse exception all fall back to an empty list.
     */
    @NonNull
    private RecentColors restoreRecentColors() {
        RecentColors recentColors;
        try {
            String json = mStorage.get(KEY_RECENT_COLORS);
            if (TextUtils.isEmpty(json)) {
                recentColors = defaultRecentColors();
            } else {
                Type type = new TypeToken<RecentColors>(){}.getType();

                recentColors = new Gson().fromJson(json, type);

                if (recentColors == null || recentColors.colors == null) {
                    recentColors = defaultRecentColors();
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
            recentColors = defaultRecentColors();
        }
        return recentColors;
    }

    /**
     * Shared fallback for every restore failure, so callers can add to colors without a null
     * check.
     */
    private static RecentColors defaultRecentColors() {
        RecentColors recentColors = new RecentColors();
        recentColors.colors = new ArrayList<>();
        return recentColors;
    }

    /**
     * Updates memory at once and persists later; getRecentColorsAsList already sees the new list
     * before the queued write runs.
     */
    public void saveRecentColors(ArrayList<Integer> colors){
        mRecentColors.replaceRecentColors(colors);
        saveRecentColorsAsync();
    }

    /**
     * Returns a fresh list each time, so callers can change it without touching the stored colors.
     */
    public List<Integer> getRecentColorsAsList(){
        final RecentColors copy = mRecentColors.copy();
        return copy.colors;
    }

    private void saveRecentColorsAsync() {
        // The snapshot is taken now, on the caller's thread, so the queued write stores the colors
        // as they were at this call even if they are replaced before it runs.
        final RecentColors copy = mRecentColors.copy();
        mQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    Type type = new TypeToken<RecentColors>() {
                    }.getType();
                    String json = new Gson().toJson(copy, type);
                    mStorage.set(KEY_RECENT_COLORS, json);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gson-mapped list of draft entries stored under KEY_DRAFT; only the entries live here, and
     * the doodle data of each is stored separately under its draftKey.
     */
    public static class Draft {
        public List<DraftItem> drafts;

        /**
         * Used after parsing: a JSON value with no drafts field gives a null list, which
         * restoreDraft treats as invalid and replaces with an empty one.
         */
        public boolean isValid() {
            return drafts != null;
        }

        /**
         * Shallow copy: the new list holds the same DraftItem objects, so only the list membership
         * is snapshotted, not the items' fields.
         */
        public Draft copy() {
            Draft draft = new Draft();
            draft.drafts = new ArrayList<>();
            if (drafts != null) {
                draft.drafts.addAll(drafts);
            }
            return draft;
        }
    }

    /**
     * One draft entry. It is plain, a reward-offered draft, or an order draft, depending on which
     * info object is set; equality is by userId and draftKey only.
     */
    public static class DraftItem {

        public static class RewardOfferedInfo {
            public int orderRewardOfferedAcceptId;
            public int rewardOfferedId;
            public long expire;

            /**
             * expire is compared with System.currentTimeMillis(), so it is epoch milliseconds. A
             * value equal to now already counts as out of date; 0 or less is no deadline, as for
             * getOutOfDate.
             */
            private boolean isOutOfDate(){
                return expire > 0 && expire <= System.currentTimeMillis();
            }
        }

        public static class YuehuaOrderInfo {
            public int yuehuaOrderId;
            public long expire;

            /**
             * Same rule as RewardOfferedInfo: with now at 1000 ms, expire 999 or 1000 is out of
             * date, expire 1001 is not, and expire 0 never expires.
             */
            private boolean isOutOfDate(){
                return expire > 0 && expire <= System.currentTimeMillis();
            }
        }

        public int userId;
        public int photoId;
        public String photoUrl;
        /**
         * Set by saveDraft to a random UUID when empty; it names this entry and is also the
         * storage key of its doodle data.
         */
        public String draftKey;

        public RewardOfferedInfo rewardOfferedInfo; // may be null
        public YuehuaOrderInfo yuehuaOrderInfo; // may be null

        /**
         * 是否已经过期。
         *
         * 如果是找人约画草稿，则通过 约画 的 expire 来判断
         * 如果是指定人约画草稿，则通过 约画 的 expire 来判断
         * 如果是其他草稿则永久有效
         */
        public boolean isOutOfDate() {
            // The order info is checked first, so if both infos were set only the order expire
            // would count; a draft with neither never expires.
            if (yuehuaOrderInfo != null) {
                return yuehuaOrderInfo.isOutOfDate();
            } else if (rewardOfferedInfo != null) {
                return rewardOfferedInfo.isOutOfDate();
            }

            return false;
        }

        /**
         * Returns the same expire that isOutOfDate checks, or -1 when the draft carries neither
         * info object.
         */
        public long getOutOfDate() {
            if (yuehuaOrderInfo != null) {
                return yuehuaOrderInfo.expire;
            } else if (rewardOfferedInfo != null) {
                return rewardOfferedInfo.expire;
            }

            return -1L;
        }

        public boolean isRewardOfferedDraft() {
            return rewardOfferedInfo != null;
        }

        public boolean isYuehuaOrderDraft() {
            return yuehuaOrderInfo != null;
        }

        /**
         * Plain draft with no expiry; draftKey is left null until saveDraft fills it.
         */
        public static DraftItem with(int userId, int photoId, String photoUrl) {
            DraftItem draftItem = new DraftItem();
            draftItem.userId = userId;
            draftItem.photoId = photoId;
            draftItem.photoUrl = photoUrl;
            return draftItem;
        }

        public static DraftItem with(int userId, int photoId, String photoUrl, int yuehuaOrderId, long yuehuaExpire) {
            DraftItem draftItem = new DraftItem();
            draftItem.userId = userId;
            draftItem.photoId = photoId;
            draftItem.photoUrl = photoUrl;

            // Order info is attached only for a positive id, so with(1, 2, url, 0, expire) gives a
            // plain draft and the expire passed in is dropped.
            if (yuehuaOrderId > 0) {
                YuehuaOrderInfo yuehuaOrderInfo = new YuehuaOrderInfo();
                yuehuaOrderInfo.yuehuaOrderId = yuehuaOrderId;
                yuehuaOrderInfo.expire = yuehuaExpire;
                draftItem.yuehuaOrderInfo = yuehuaOrderInfo;
            }

            return draftItem;
        }

        public static DraftItem with(int userId, int photoId, String photoUrl,
                                     int orderRewardOfferedAcceptId, int rewardOfferedId, long orderRewardOfferedAcceptExpire) {
            DraftItem draftItem = new DraftItem();
            draftItem.userId = userId;
            draftItem.photoId = photoId;
            draftItem.photoUrl = photoUrl;

            // Both ids must be positive; with orderRewardOfferedAcceptId 5 and rewardOfferedId 0
            // the result is a plain draft with no expiry.
            if (orderRewardOfferedAcceptId > 0 && rewardOfferedId > 0) {
                RewardOfferedInfo rewardOfferedInfo = new RewardOfferedInfo();
                rewardOfferedInfo.orderRewardOfferedAcceptId = orderRewardOfferedAcceptId;
                rewardOfferedInfo.rewardOfferedId = rewardOfferedId;
                rewardOfferedInfo.expire = orderRewardOfferedAcceptExpire;
                draftItem.rewardOfferedInfo = rewardOfferedInfo;
            }

            return draftItem;
        }

        /**
         * Two entries are equal when userId and draftKey match, whatever their photo or order
         * data; two entries of one user that both have a null draftKey are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            DraftItem draftItem = (DraftItem) o;

            if (userId != draftItem.userId) {
                return false;
            }
            return draftKey != null ? draftKey.equals(draftItem.draftKey) : draftItem.draftKey == null;

        }

        /**
         * Uses the same two fields as equals, so equal entries give equal hashes: userId 7 with a
         * null key hashes to 7 * 31 + 0 = 217.
         */
        @Override
        public int hashCode() {
            int result = userId;
            result = 31 * result + (draftKey != null ? draftKey.hashCode() : 0);
            return result;
        }
    }

    /**
     * Same fallback rules as restoreRecentColors: a missing value, a parse failure, a null result
     * or a null drafts field all give an empty list.
     */
    @NonNull
    private Draft restoreDraft(){
        Draft draft;
        try {
            String json = mStorage.get(KEY_DRAFT);
            if (TextUtils.isEmpty(json)) {
                draft = defaultDraft();
            } else {
                Type type = new TypeToken<Draft>(){}.getType();

                draft = new Gson().fromJson(json, type);

                if (draft == null || !draft.isValid()) {
                    draft = defaultDraft();
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
            draft = defaultDraft();
        }
        return draft;
    }

    private void saveDraftAsync() {
        // Snapshots the list membership on the caller's thread, as saveRecentColorsAsync does, so
        // later adds and removes do not change what this write stores.
        final Draft copy = mDraft.copy();
        mQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty list removes the key instead of storing an empty array;
                    // restoreDraft then takes the empty-value path and still builds an empty
                    // Draft.
                    if (copy.drafts.size() <= 0) {
                        mStorage.remove(KEY_DRAFT);
                    } else {
                        Type type = new TypeToken<Draft>() {
                        }.getType();
                        String json = new Gson().toJson(copy, type);
                        mStorage.set(KEY_DRAFT, json);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns at once; the bitmap is compressed later on a pool thread, so it must stay usable
     * until then.
     */
    public void uploadDoodleTransparentBackgroundPictureAsync(Bitmap transparentBackgroundBitmap, int photoId, int drawingId, int backgroundColor, String auth) {
        mTransparentPictureUploader.enqueue(transparentBackgroundBitmap, photoId, drawingId, backgroundColor, auth);
    }

    /**
     * Everything needed to upload or retry one picture. times starts at 0 and counts retries, and
     * drives both the back-off delay and the give-up check.
     */
    public static class TransparentPictureUploadInfo {
        public String filePath;
        public int photoId;
        public int drawingId;
        public int backgroundColor;
        public String auth;
        public int times;

        @Override
        public String toString() {
            return "TransparentPictureUploadInfo{" +
                    "filePath='" + filePath + '\'' +
                    ", photoId=" + photoId +
                    ", drawingId=" + drawingId +
                    ", backgroundColor=" + backgroundColor +
                    ", auth='" + auth + '\'' +
                    ", times=" + times +
                    '}';
        }
    }

    /**
     * Pipeline for transparent pictures: write the bitmap to a temp PNG on a pool thread, upload
     * it in an UploadTask on mUploadQueue, and retry after a delay on failure. The temp file is
     * deleted on success, on giving up, and on an unexpected error.
     */
    private class TransparentPictureUploader {
        private final TaskQueue mUploadQueue = new TaskQueue(1);

        /**
         * Note: 该方法可以在子线程执行，不会阻塞调用线程
         */
        public void enqueue(final Bitmap transparentBackgroundBitmap, final int photoId, final int drawingId, final int backgroundColor, final String auth) {
            // PNG compression and file I/O run on the pool thread, not the caller's. Any failure
            // here is only printed, and no upload is queued.
            ThreadPool.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        TransparentPictureUploadInfo uploadInfo = createUploadInfo(transparentBackgroundBitmap, photoId, drawingId, backgroundColor, auth);
                        mUploadQueue.enqueue(new UploadTask(uploadInfo));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * times is raised before the check, so retries 1 to 10 run and the eleventh call throws
         * and deletes the file. The delay grows linearly: retry 1 waits 10 s, retry 3 waits 30 s,
         * retry 10 waits 100 s, about 550 s in all before giving up.
         */
        private void retry(final TransparentPictureUploadInfo uploadInfo) {
            uploadInfo.times++;
            ThreadPool.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (uploadInfo.times > 10) {
                            throw new IllegalStateException("give up retry upload " + uploadInfo);
                        }
                        // The sleep runs on the pool thread, not on mUploadQueue, so other queued
                        // uploads are not held up while this one waits.
                        Threads.sleepQuietly(uploadInfo.times * 10 * 1000);
                        mUploadQueue.enqueue(new UploadTask(uploadInfo));
                    } catch (Throwable e) {
                        FileUtil.deleteFileQuietly(uploadInfo.filePath);
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Throws if the directory, the temp file or the PNG compression fails; in each case no
         * file is left behind.
         */
        private TransparentPictureUploadInfo createUploadInfo(Bitmap transparentBackgroundBitmap, int photoId, int drawingId, int backgroundColor, String auth) throws Throwable {
            File dir = FileUtil.getPublicDownloadDir();
            if (dir == null) {
                throw new RuntimeException("fail to create public download dir");
            }
            File tmpFile = FileUtil.createNewTmpFileQuietly("hw_doodle_transparent_upload", ".png", dir);
            if (tmpFile == null) {
                throw new RuntimeException("fail to create tmp file in dir:" + dir.getAbsolutePath());
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(tmpFile);
                boolean compress = transparentBackgroundBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                if (!compress) {
                    throw new RuntimeException("fail to compress bitmap to file(" + tmpFile.getAbsolutePath() + ") with png format");
                }
                TransparentPictureUploadInfo uploadInfo = new TransparentPictureUploadInfo();
                uploadInfo.filePath = tmpFile.getAbsolutePath();
                uploadInfo.drawingId = drawingId;
                uploadInfo.photoId = photoId;
                uploadInfo.auth = auth;
                uploadInfo.backgroundColor = backgroundColor;

                // Clearing tmpFile hands the file to the returned info, so the finally block
                // deletes it only when an exception left tmpFile set.
                tmpFile = null;
                return uploadInfo;
            } finally {
                IOUtil.closeQuietly(fos);
                FileUtil.deleteFileQuietly(tmpFile);
            }
        }

        /**
         * One upload attempt. A missing file ends it quietly, since deleting the file is how the
         * other paths mark an upload as finished or abandoned.
         */
        private class UploadTask implements Runnable {
            private static final String TAG = "UploadTask";
            private final TransparentPictureUploadInfo mUploadInfo;

            private UploadTask(TransparentPictureUploadInfo uploadInfo) {
                mUploadInfo = uploadInfo;
            }

            @Override
            public void run() {
                File file = null;
                try {
                    file = new File(mUploadInfo.filePath);
                    if (!file.exists()) {
                        // 文件不存在
                        return;
                    }
                    final File uploadFile = file;
                    DrawingUploadHelper uploadHelper = new DrawingUploadHelper(ApiServiceManager.getInstance().getDefaultApiService());
                    // toBlocking with the immediate schedulers makes the upload run on this task's
                    // thread and finish before run returns, so the queue moves on only when the
                    // attempt is done.
                    uploadHelper
                            .uploadTransparentDrawing(mUploadInfo.photoId, mUploadInfo.drawingId, mUploadInfo.backgroundColor, file, mUploadInfo.auth)
                            .subscribeOn(Schedulers.immediate())
                            .observeOn(Schedulers.immediate())
                            .toBlocking()
                            .subscribe(new Subscriber<ApiResponse<DrawingResponse>>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The file is kept here, because retry reuses it; it is
                                    // deleted only when retry gives up.
                                    CommonLog.d(TAG + " 上传失败，稍后再试 " + mUploadInfo);
                                    e.printStackTrace();

                                    ApiBugReporter.onApiUploadTransparentDrawingFail(mUploadInfo.photoId,
                                            mUploadInfo.drawingId,
                                            mUploadInfo.backgroundColor,
                                            uploadFile,
                                            mUploadInfo.auth,
                                            e);

                                    retry(mUploadInfo);
                                }

                                @Override
                                public void onNext(ApiResponse<DrawingResponse> drawingResponse) {
                                    try {
                                        // A response that fails validation is turned into a
                                        // SimpleMessageException carrying the server's message, or
                                        // a fallback text when there is none. The file is deleted
                                        // only after validation passes.
                                        drawingResponse.validateOrThrow();
                                    } catch (Validator.ValidateException e) {
                                        if (drawingResponse.response != null && !TextUtils.isEmpty(drawingResponse.response.message)) {
                                            throw new SimpleMessageException(drawingResponse.response.message);
                                        }
                                        throw new SimpleMessageException("服务器忙");
                                    }

                                    // 上传完成，删除本地文件
                                    FileUtil.deleteFileQuietly(mUploadInfo.filePath);
                                }
                            });
                } catch (Throwable e) {
                    // Any exception that reaches this catch deletes the file, so no retry will
                    // follow.
                    e.printStackTrace();
                    FileUtil.deleteFileQuietly(file);
                }
                CommonLog.d(TAG + " once run finished");
            }
        }
    }


    /**
     * Returns at once; conversion and upload run on pool threads, and progress is shown in a
     * notification.
     */
    public void uploadDoodleDataAsync(@NonNull DoodleData doodleData, @NonNull Drawing drawing) {
        mDoodleDataUploader.enqueue(doodleData, drawing);
    }

    /**
     * Tracks playback-data uploads by a per-task UUID tag. That tag keys mTasks and the
     * notification, and comes back in the broadcast that a dismiss or retry tap sends.
     */
    private static class DoodleDataUploader {
        private static final String TAG = "DoodleDataUploader";
        private static final String EXTRA_NOTIFY_TAG = "extra.NOTIFY_TAG";
        private static final String EXTRA_RETRY = "extra.EXTRA_RETRY";
        private static final String ACTION_BROADCAST = "hw.doodledata.uploader";
        /**
         * A task stays here until its notification is dismissed, because only the broadcast
         * handler removes it; success or failure alone does not.
         */
        private Map<String, Task> mTasks = new HashMap<>();
        /**
         * Fixed id shared by all tasks; NotificationManagerCompat tells their notifications apart
         * by the tag passed with it.
         */
        private final int mNotifyID = 1;
        private final NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(AppContext.getContext());

        public void notify(String tag, Notification notification) {
            mNotificationManagerCompat.notify(tag, mNotifyID, notification);
        }

        /**
         * The receiver is registered on the application context when the singleton is built and is
         * never unregistered. Broadcasts with retry set restart the task, and all other matching
         * broadcasts drop it and cancel its notification.
         */
        private DoodleDataUploader() {
            AppContext.getContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (!ACTION_BROADCAST.equals(action)) {
                        CommonLog.d(TAG + " onReceive skip " + action);
                        return;
                    }
                    String tag = intent.getStringExtra(EXTRA_NOTIFY_TAG);
                    boolean retry = intent.getBooleanExtra(EXTRA_RETRY, false);
                    CommonLog.d(TAG + " onReceive " + action + ", tag " + tag + ", retry " + retry);
                    if (retry) {
                        retry(tag);
                    } else {
                        remove(tag);
                    }
                }
            }, new IntentFilter(ACTION_BROADCAST));
        }

        /**
         * Each call makes a new task with a fresh UUID, so the same drawing enqueued twice gives
         * two tasks and two notifications; the repeat branch would only log.
         */
        private void enqueue(@NonNull DoodleData doodleData, @NonNull Drawing drawing) {
            Task task = new Task(doodleData, drawing);
            Task repeat = mTasks.put(task.mNotifyTAG, task);
            if (repeat != null) {
                CommonLog.e(TAG + " enqueue repeat " + repeat.mNotifyTAG);
            }
            task.start();
        }

        /**
         * Drops the task and its notification together; an unknown tag changes nothing in the map.
         */
        private void remove(String tag) {
            CommonLog.d(TAG + " remove " + tag);
            mTasks.remove(tag);
            mNotificationManagerCompat.cancel(tag, mNotifyID);
        }

        /**
         * Restarts the same Task object, so its cached conversion result is reused and not worked
         * out again.
         */
        private void retry(String tag) {
            CommonLog.d(TAG + " retry " + tag);
            Task task = mTasks.get(tag);
            if (task == null) {
                CommonLog.e(TAG + " retry fail, task not found " + tag);
                return;
            }
            task.start();
        }

        /**
         * One upload of one drawing's playback data. mSources holds the converted data once worked
         * out, and mDoodleDataTransformed records that conversion was tried.
         */
        private class Task {
            private final String mNotifyTAG;
            private final int mOrderType;
            private final int mOrderId;
            private final DoodleData mDoodleData;
            private final Drawing mDrawing;
            private boolean mDoodleDataTransformed;
            private String mSources;

            private Task(@NonNull DoodleData doodleData, @NonNull Drawing drawing) {
                mNotifyTAG = UUID.randomUUID().toString();
                // Both are fixed at 0 here, so upload always sends an order type and order id of
                // 0.
                mOrderType = 0;
                mOrderId = 0;
                mDoodleData = doodleData;
                mDrawing = drawing;
            }

            /**
             * Shows the queued notification at once, then does the conversion and network call on
             * a pool thread, since upload must not run on the main thread.
             */
            private void start() {
                CommonLog.d(TAG + " start " + mNotifyTAG);
                DoodleDataUploader.this.notify(mNotifyTAG, buildTextNotification("排队中..."));
                ThreadPool.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        upload();
                    }
                });
            }

            /**
             * Note: 不可以在主线程执行
             */
            private void upload() {
                CommonLog.d(TAG + " upload " + mNotifyTAG);
                // 首先进行格式转换
                synchronized (this) {
                    // The flag is set before converting, inside the lock, so conversion is tried
                    // at most once per task even if two starts overlap.
                    if (!mDoodleDataTransformed) {
                        mDoodleDataTransformed = true;
                        DoodleDataUploader.this.notify(mNotifyTAG, buildTextNotification("格式转换中..."));
                        mSources = DoodleDataTransformLoader.toDoodleDataSources(mDoodleData);
                        // An empty result ends this attempt with a dismissable notification that
                        // offers no retry tap.
                        if (TextUtils.isEmpty(mSources)) {
                            DoodleDataUploader.this.notify(mNotifyTAG, buildTextNotification("格式转换失败", true));
                            return;
                        }
                    }
                }

                String text = "上传中...";
                DoodleDataUploader.this.notify(mNotifyTAG, buildTextNotification(text));
                SessionManager sessionManager = SessionManager.getInstance();
                // Math.max clamps a negative value to 0 before it is sent.
                final int orderType = Math.max(0, mOrderType);
                final int orderId = Math.max(0, mOrderId);
                final int photoId = mDrawing.PhotoId;
                final int drawingId = mDrawing.id;
                final String auth = sessionManager.getAuth();
                // Only the data length goes into the failure report, not the data itself.
                final String drawDataInfoForReport = mSources != null ? "length: " + mSources.length() : "draw data is null";
                ApiServiceManager.getInstance().getDefaultApiService().uploadDrawingPlayInfo(orderType, orderId, photoId, drawingId, mSources, auth)
                        .subscribe(new Subscriber<ApiResponse<SimpleMessage>>() {
                            @Override
                            public void onCompleted() {
                                // The final notification is cancelable, so the user can swipe it
                                // away, which fires the delete broadcast and drops the task.
                                DoodleDataUploader.this.notify(mNotifyTAG, buildTextNotification("上传成功", true));
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A SimpleMessageException, such as the ones onNext throws, shows
                                // its own text; any other error shows the generic failure text.
                                String msg = "上传失败";
                                if (e instanceof SimpleMessageException) {
                                    msg = e.getMessage();
                                }

                                ApiBugReporter.onApiUploadDrawingPlayInfoFail(orderType, orderId, photoId, drawingId, drawDataInfoForReport, auth, e);

                                DoodleDataUploader.this.notify(mNotifyTAG, buildUploadErrorAndRetryNotification(msg));
                            }

                            @Override
                            public void onNext(ApiResponse<SimpleMessage> simpleMessageApiResponse) {
                                try {
                                    // Turns a response that fails validation into a
                                    // SimpleMessageException holding the server's message, or the
                                    // fallback text when the message is missing or empty.
                                    simpleMessageApiResponse.validateOrThrow();
                                } catch (Validator.ValidateException e) {
                                    if (simpleMessageApiResponse.response != null && !TextUtils.isEmpty(simpleMessageApiResponse.response.message)) {
                                        throw new SimpleMessageException(simpleMessageApiResponse.response.message);
                                    }
                                    throw new SimpleMessageException("服务器忙");
                                }
                            }
                        });
            }

            /**
             * While cancelable is false the notification is ongoing and cannot be swiped away. The
             * delete intent sends the tag with retry false, so dismissing removes the task.
             */
            private Notification buildTextNotification(String text, boolean cancelable) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getContext())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("上传绘画回放数据")
                        .setContentText(text)
                        .setAutoCancel(false)
                        .setOngoing(!cancelable);

                Intent intent = new Intent(ACTION_BROADCAST);
                intent.putExtra(EXTRA_NOTIFY_TAG, mNotifyTAG);
                intent.putExtra(EXTRA_RETRY, false);
                // Request code hashCode * 2 is the same one the failure notification's delete
                // intent uses, and with FLAG_UPDATE_CURRENT both use one PendingIntent with
                // identical extras.
                PendingIntent delPendingIntent = PendingIntent.getBroadcast(AppContext.getContext(), mNotifyTAG.hashCode() * 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setDeleteIntent(delPendingIntent);
                return builder.build();
            }

            private Notification buildTextNotification(String text) {
                return buildTextNotification(text, false);
            }

            /**
             * Built for a failed upload: dismissable, with a delete intent that drops the task and
             * a content intent that restarts it.
             */
            private Notification buildUploadErrorAndRetryNotification(String errorMessage) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getContext())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("上传绘画回放数据失败, 点击重试")
                        .setContentText(errorMessage)
                        .setAutoCancel(false)
                        .setOngoing(false);

                Intent intent = new Intent(ACTION_BROADCAST);
                intent.putExtra(EXTRA_NOTIFY_TAG, mNotifyTAG);
                intent.putExtra(EXTRA_RETRY, false);
                // Dismissing the failure notification removes the task. Tapping it fires the retry
                // intent below. Extras do not tell PendingIntents apart, so each task and each
                // action takes its own request code.
                PendingIntent delPendingIntent = PendingIntent.getBroadcast(AppContext.getContext(), mNotifyTAG.hashCode() * 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setDeleteIntent(delPendingIntent);

                Intent retryIntent = new Intent(ACTION_BROADCAST);
                retryIntent.putExtra(EXTRA_NOTIFY_TAG, mNotifyTAG);
                retryIntent.putExtra(EXTRA_RETRY, true);
                PendingIntent retryPendingIntent = PendingIntent.getBroadcast(AppContext.getContext(), mNotifyTAG.hashCode() * 2 + 1, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(retryPendingIntent);
                return builder.build();
            }

        }
    }

    /**
     * Receives the loaded doodle data of a draft; null means no stored data or a failed load.
     */
    public interface OnDraftDoodleDataLoadListener {
        void onDraftDoodleDataLoad(@Nullable DoodleData doodleData);
    }


    /**
     * The listener is optional and is run on the UI thread; the internal loader calls back on the
     * queue's thread.
     */
    public void loadDraftDoodleDataAsync(final String draftKey, final OnDraftDoodleDataLoadListener listener) {
        loadDraftDoodleDataAsyncInternal(draftKey, new OnDraftDoodleDataLoadListener() {
            @Override
            public void onDraftDoodleDataLoad(@Nullable final DoodleData doodleData) {
                if (listener != null) {
                    Threads.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDraftDoodleDataLoad(doodleData);
                        }
                    });
                }
            }
        });
    }

    /**
     * The listener is always called: with null for a missing or empty value, with the parsed data
     * on success, and with null from the finally block when reading or parsing throws.
     */
    private void loadDraftDoodleDataAsyncInternal(final String draftKey, final OnDraftDoodleDataLoadListener listener) {
        mQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                // success is set before the callback, so an exception thrown by the listener does
                // not cause a second, null callback.
                boolean success = false;
                try {
                    String json = mStorage.get(draftKey);
                    if (TextUtils.isEmpty(json)) {
                        success = true;
                        listener.onDraftDoodleDataLoad(null);
                    } else {
                        Type type = new TypeToken<DoodleData>(){}.getType();
                        DoodleData doodleData = new Gson().fromJson(json, type);
                        success = true;
                        listener.onDraftDoodleDataLoad(doodleData);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (!success) {
                        listener.onDraftDoodleDataLoad(null);
                    }
                }
            }
        });
    }

    /**
     * A null doodleData removes any data stored under the key, so saving a draft without data
     * clears old data.
     */
    private void saveDraftDoodleDataAsync(final String draftKey, final DoodleData doodleData) {
        mQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    if (doodleData == null) {
                        mStorage.remove(draftKey);
                    } else {
                        Type type = new TypeToken<DoodleData>() {
                        }.getType();
                        String json = new Gson().toJson(doodleData, type);
                        mStorage.set(draftKey, json);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills in a missing draftKey on the passed item itself, so the caller gets back the key its
     * data was saved under.
     */
    public DraftItem saveDraft(DraftItem draftItem, DoodleData doodleData) {
        if (TextUtils.isEmpty(draftItem.draftKey)) {
            draftItem.draftKey = UUID.randomUUID().toString();
        }

        boolean found = false;
        // If an equal entry (same userId and draftKey) is already listed, that entry stays and the
        // passed item is not added, so changes to its other fields are not stored in the draft
        // list.
        for (DraftItem d : mDraft.drafts) {
            if (d.equals(draftItem)) {
                found = true;
                break;
            }
        }
        if (!found) {
            mDraft.drafts.add(draftItem);
        }

        // The list write is queued before the data write, so both go through mQueue in that order.
        saveDraftAsync();

        saveDraftDoodleDataAsync(draftItem.draftKey, doodleData);

        return draftItem;
    }

    /**
     * Returns the first entry for the user in list order, or null. A user can have several entries
     * with different keys; this returns the earliest one still listed.
     */
    public DraftItem getDraft(int userId) {
        DraftItem result = null;
        for (DraftItem draftItem : mDraft.drafts) {
            if (draftItem.userId == userId) {
                result = draftItem;
                break;
            }
        }
        return result;
    }

    /**
     * Looks only at the user's first entry, so it returns null when that entry is not a
     * reward-offered draft for ordersRewardOffered.id, even if a later entry of the same user
     * matches.
     */
    public DraftItem getRewardOfferedDraft(OrdersRewardOffered ordersRewardOffered, int userId) {
        DraftItem result = null;
        DraftItem draftItem = getDraft(userId);
        if (draftItem == null) {
            // null
        } else if (draftItem.rewardOfferedInfo == null) {
            // null
        } else if (draftItem.rewardOfferedInfo.rewardOfferedId != ordersRewardOffered.id) {
            // null
        } else {
            result = draftItem;
        }

        return result;
    }

    /**
     * Returns false, and queues no writes, when no equal entry is listed.
     */
    public boolean removeDraft(DraftItem draftItem) {
        boolean found = false;
        for (DraftItem d : mDraft.drafts) {
            if (d.equals(draftItem)) {
                found = true;
                // The listed instance replaces the argument; its draftKey equals the argument's
                // anyway, since equality checks draftKey.
                draftItem = d;
                break;
            }
        }

        boolean remove = false;
        if (found) {
            remove = mDraft.drafts.remove(draftItem);
        }

        // The list is saved first and then the draft's doodle data is deleted, both on mQueue.
        if (remove) {
            saveDraftAsync();
            removeDraftDoodleDataAsync(draftItem.draftKey);
        }

        return remove;
    }

    /**
     * Deletes only the doodle data stored under the key; the draft list is saved separately.
     */
    private void removeDraftDoodleDataAsync(final String draftKey) {
        mQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    mStorage.remove(draftKey);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Empty draft list used whenever the stored value is missing or unusable, so mDraft.drafts is
     * never null.
     */
    private static Draft defaultDraft() {
        Draft draft = new Draft();
        draft.drafts = new ArrayList<>();
        return draft;
    }

    /**
     * Loaded only when getInstance first reads sInstance, which is when the constructor runs.
     */
    private static class InstanceHolder{
        private static final DoodleManager sInstance = new DoodleManager();
    }

}
