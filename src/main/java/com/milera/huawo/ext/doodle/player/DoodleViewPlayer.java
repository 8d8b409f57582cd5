/*
 * Replays drawing data. setDoodleData loads and transforms the data on a pool thread, then passes
 * the result to load on the main thread. onLoadFinished sets the duration to the segment count and
 * puts the position at the end, so the whole drawing shows until a seek or play. While playing,
 * mPlayNext runs on a main-looper handler and moves the position through setPosition, which clamps
 * it and shows that many segments, until the end marks the replay completed. Listeners hear of
 * preparation, of each position change and of play, pause, stop and completion.
 */
package com.milera.huawo.ext.doodle.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.ThreadPool;
import com.ixtenor.acommon.lang.Threads;
import com.milera.app.ToastUtil;
import com.milera.huawo.ext.doodle.DoodleView;
import com.milera.huawo.ext.doodle.transform.DoodleDataTransformLoader;

/**
 * 绘画回放. Replays the server's drawing data segment by segment: every speed delay the position
 * moves on by the seek size, and the drawing is shown up to the position. A position counts the
 * lines between the points of all steps, a single point counting one.
 */
public class DoodleViewPlayer extends DoodleView implements PlayController {

    private static final String TAG = "DoodleViewPlayer";

    public interface OnPreparedListener {
        void onPlayerPrepared(DoodleViewPlayer player);
    }

    public interface OnPlayPositionChangedListener {
        void onPlayPositionChanged(DoodleViewPlayer player);
    }

    private OnPreparedListener mOnPreparedListener;
    private OnPlayPositionChangedListener mOnPlayPositionChangedListener;
    private OnStatusChangedListener mOnStatusChangedListener;

    /**
     * Built on the main looper, so mPlayNext runs on the UI thread along with every other change
     * to this state.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Bumped on each setDoodleData call; a finished load whose captured version no longer matches
     * is dropped.
     */
    private int mDataVersion;
    private boolean mAutoPlay;
    /**
     * True only after a successful load, until the next setDoodleData call; play and seekTo do
     * nothing while it is false.
     */
    private boolean mPrepared;
    private int mDuration;
    private int mPosition;
    private boolean mPlaying;
    private boolean mCompleted;
    /**
     * Milliseconds between replay steps, as postDelayed takes them.
     */
    private long mSpeedDelay = 2;
    /**
     * Segments added per step. For example, with a duration of 7 and a size of 2 the position goes
     * 2, 4, 6, then 8 clamps to 7 and the replay completes.
     */
    private int mPlaySeekSize = 2;

    private final Runnable mPlayNext = new Runnable() {
        @Override
        public void run() {
            // Ends the loop if playing stopped after this run was posted.
            if (!mPlaying) {
                return;
            }
            setPosition(mPosition + mPlaySeekSize);
            // setPosition clamps to mDuration, so reaching the end shows up here as equality.
            if (mPosition >= mDuration) {
                mPlaying = false;
                mCompleted = true;
                notifyStatusChanged();
            } else {
                mHandler.postDelayed(this, mSpeedDelay);
            }
        }
    };

    public DoodleViewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    public void setOnPlayPositionChangedListener(OnPlayPositionChangedListener onPlayPositionChangedListener) {
        mOnPlayPositionChangedListener = onPlayPositionChangedListener;
    }

    public void setOnStatusChangedListener(OnStatusChangedListener onStatusChangedListener) {
        mOnStatusChangedListener = onStatusChangedListener;
    }

    /**
     * @param dataSource the server's drawing data (v1)
     * @param autoPlay   plays from the start once prepared, else shows the whole drawing
     */
    public void setDoodleData(final String dataSource, boolean autoPlay) {
        final int version = ++mDataVersion;
        mAutoPlay = autoPlay;
        // Stops the old replay so mPlayNext cannot keep drawing segments of the old data while the
        // new data loads.
        stop();
        mPrepared = false;
        showLoading();
        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final DoodleDataTransformLoader.Transform transform = DoodleDataTransformLoader.load(dataSource);
                Threads.postUi(new Runnable() {
                    @Override
                    public void run() {
                        // A newer setDoodleData call has started since this load began, so this
                        // result is stale.
                        if (version != mDataVersion) {
                            return;
                        }
                        // On failure mPrepared stays false, so play and seekTo stay inert until
                        // data loads.
                        if (transform.status != DoodleDataTransformLoader.Transform.STATUS_OK) {
                            CommonLog.e(TAG + " data not playable, status " + transform.status);
                            hideLoading();
                            ToastUtil.showMessage("没有找到可播放数据");
                            return;
                        }
                        // Must be set before load, because onLoadFinished ignores a finish while
                        // mPrepared is false.
                        mPrepared = true;
                        load(transform.doodleData);
                    }
                });
            }
        });
    }

    @Override
    protected void onLoadFinished() {
        if (!mPrepared) {
            return;
        }
        mDuration = getSegmentCount();
        // Starting at the end shows the whole drawing; with autoPlay, seekTo(0, true) then rewinds
        // and plays.
        mPosition = mDuration;
        mCompleted = false;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPlayerPrepared(this);
        }
        if (mAutoPlay) {
            seekTo(0, true);
        }
    }

    public int getDuration() {
        return mDuration;
    }

    public int getPlayPosition() {
        return mPosition;
    }

    public void setSpeedDelay(long speedDelay) {
        mSpeedDelay = speedDelay;
    }

    public void setPlaySeekSize(int playSeekSize) {
        mPlaySeekSize = playSeekSize;
    }

    /**
     * Plays on from the position, from the start once the end was reached.
     */
    public void play() {
        if (!mPrepared || mPlaying) {
            return;
        }
        // A play at the end restarts the replay, e.g. position 7 of 7 goes to 0 first.
        if (mPosition >= mDuration) {
            setPosition(0);
        }
        mPlaying = true;
        mCompleted = false;
        // Removing first keeps a single mPlayNext queued.
        mHandler.removeCallbacks(mPlayNext);
        mHandler.postDelayed(mPlayNext, mSpeedDelay);
        notifyStatusChanged();
    }

    public void pause() {
        if (!mPlaying) {
            return;
        }
        mPlaying = false;
        mHandler.removeCallbacks(mPlayNext);
        notifyStatusChanged();
    }

    public void stop() {
        mHandler.removeCallbacks(mPlayNext);
        // Listeners hear of a stop only if it changed something; stopping an idle, uncompleted
        // player is silent. The position is kept.
        boolean changed = mPlaying || mCompleted;
        mPlaying = false;
        mCompleted = false;
        if (changed) {
            notifyStatusChanged();
        }
    }

    /**
     * Moves to the position; a replay that is playing goes on from there.
     */
    public void seekTo(int position) {
        seekTo(position, false);
    }

    public void seekTo(int position, boolean play) {
        if (!mPrepared) {
            return;
        }
        // Any seek clears the completed status, so isCompleted holds only until the next seek or
        // play.
        if (mCompleted) {
            mCompleted = false;
            notifyStatusChanged();
        }
        setPosition(position);
        if (play) {
            play();
        }
    }

    private void setPosition(int position) {
        // Clamps into 0..mDuration; e.g. with a duration of 10, -3 becomes 0 and 12 becomes 10.
        mPosition = Math.max(0, Math.min(position, mDuration));
        showSegments(mPosition);
        if (mOnPlayPositionChangedListener != null) {
            mOnPlayPositionChangedListener.onPlayPositionChanged(this);
        }
    }

    private void notifyStatusChanged() {
        if (mOnStatusChangedListener != null) {
            mOnStatusChangedListener.onStatusChanged(this);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public boolean isCompleted() {
        return mCompleted;
    }

}
