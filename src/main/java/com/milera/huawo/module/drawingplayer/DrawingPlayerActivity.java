/*
 * Screen that replays a stored drawing. It reads a play id from its launching intent, hands
 * control to a DrawingPlayerPresenter, and carries out that presenter's commands on a
 * DoodleViewPlayer. Close, play/pause and speed clicks go to the presenter, while seek bar drags
 * go straight to the player. The player reports back through three listeners: preparation reveals
 * the controller bar and sizes the seek bar, position changes move the seek bar, and status
 * changes set the play/pause button's selected state. The presenter later reads that selected
 * state to choose between pause and resume, and a nested SpeedControl pushes the current speed
 * step to the player.
 */
package com.milera.huawo.module.drawingplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.doodle.player.DoodleViewPlayer;
import com.milera.huawo.ext.doodle.player.PlayController;

public class DrawingPlayerActivity extends BaseActivity implements DrawingPlayerView,
        DoodleViewPlayer.OnPreparedListener,
        DoodleViewPlayer.OnPlayPositionChangedListener,
        PlayController.OnStatusChangedListener {

    /**
     * Intent key for the play id; onCreate reads it back with -1 as the default when it is absent.
     */
    private static final String EXTRA_PLAY_ID = "extra.PLAY_ID";

    /**
     * Builds the intent that opens this screen for one play id; the caller still has to start it.
     */
    public static Intent startIntent(Context context, int playId) {
        Intent intent = new Intent(context, DrawingPlayerActivity.class);
        intent.putExtra(EXTRA_PLAY_ID, playId);
        return intent;
    }

    private int mPlayId;

    private SpeedControl mSpeedControl;

    private View mPlayControllerView;
    private View mActionClose;

    private SeekBar mPlaySeekBar;
    private View mActionPlayPause;

    private DoodleViewPlayer mDoodleViewPlayer;
    private ImageView mActionPlaySpeed;

    private DrawingPlayerPresenter mDefaultPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives -1, which is not checked here and is only handed on to the
        // presenter through getPlayId.
        mPlayId = intent.getIntExtra(EXTRA_PLAY_ID, -1);
        setContentView(R.layout.zcool_hw_module_drawingplayer_activity);

        mPlayControllerView = ViewUtil.findViewByID(this, R.id.play_controller_view);
        // Kept hidden until onPlayerPrepared makes it visible, so the controls only appear once
        // the player has data.
        mPlayControllerView.setVisibility(View.GONE);

        mActionClose = ViewUtil.findViewByID(this, R.id.action_close);
        mActionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        // The seek bar and play/pause button are looked up inside the controller view rather than
        // the whole activity.
        mPlaySeekBar = ViewUtil.findViewByID(mPlayControllerView, R.id.seek_bar);
        mActionPlayPause = ViewUtil.findViewByID(mPlayControllerView, R.id.action_play_pause);
        // Selected stands for "playing", as onStatusChanged sets it from isPlaying. Starting
        // selected means a tap before any status callback asks the presenter to pause.
        mActionPlayPause.setSelected(true);
        mActionPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onActionPlayPauseClick(mActionPlayPause.isSelected());
                }
            }
        });
        mPlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls from onPlayPositionChanged and
                // onStatusChanged arrive with fromUser false, so the player's own updates never
                // loop back into seekTo.
                if (fromUser && mDoodleViewPlayer != null) {
                    mDoodleViewPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mDoodleViewPlayer = ViewUtil.findViewByID(DrawingPlayerActivity.this, R.id.doodle_player);
        // This activity is the listener for position, prepared and status events, and they feed
        // the seek bar and play/pause button.
        mDoodleViewPlayer.setOnPlayPositionChangedListener(this);
        mDoodleViewPlayer.setOnPreparedListener(this);
        mDoodleViewPlayer.setOnStatusChangedListener(this);

        mActionPlaySpeed = ViewUtil.findViewByID(this, R.id.action_play_speed);
        mActionPlaySpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onActionNextSpeedClick();
                }
            }
        });
        mSpeedControl = new SpeedControl();
        // Applies speed index 0 before playback starts: delay 2, seek size 2, and the first
        // indicator icon.
        mSpeedControl.setToPlayer(mDoodleViewPlayer, mActionPlaySpeed);

        // The presenter is created last, after every view and listener it can drive is in place.
        mDefaultPresenter = addAutoCloseRef(new DrawingPlayerPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    /**
     * Calls the superclass back handling directly because this class's onBackPressed routes to the
     * presenter. Calling it instead would send the request straight back to the presenter.
     */
    @Override
    public boolean dispatchBack() {
        super.onBackPressed();
        return true;
    }

    @Override
    public int getPlayId() {
        return mPlayId;
    }

    @Override
    public boolean play(String dataSource) {
        if (mDoodleViewPlayer != null) {
            mDoodleViewPlayer.stop();
            mDoodleViewPlayer.setDoodleData(dataSource, true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void playSlower() {
        // SpeedControl clamps at both ends, so slower at index 0 or faster at index 3 re-applies
        // the same speed.
        if (mDoodleViewPlayer != null && mSpeedControl != null) {
            mSpeedControl.slower();
            mSpeedControl.setToPlayer(mDoodleViewPlayer, mActionPlaySpeed);
        }
    }

    @Override
    public void playFaster() {
        if (mDoodleViewPlayer != null && mSpeedControl != null) {
            mSpeedControl.faster();
            mSpeedControl.setToPlayer(mDoodleViewPlayer, mActionPlaySpeed);
        }
    }

    @Override
    public void toNextSpeed() {
        if (mDoodleViewPlayer != null && mSpeedControl != null) {
            mSpeedControl.toNextSpeed();
            mSpeedControl.setToPlayer(mDoodleViewPlayer, mActionPlaySpeed);
        }
    }

    @Override
    public void onStatusChanged(PlayController playController) {
        if (mActionPlayPause != null && mPlaySeekBar != null) {
            if (playController.isCompleted()) {
                mPlaySeekBar.setProgress(0);
                mActionPlayPause.setSelected(false);
            } else {
                boolean playing = playController.isPlaying();
                mActionPlayPause.setSelected(playing);
            }
        }
    }

    @Override
    public void playResume() {
        if (mDoodleViewPlayer != null) {
            if (mPlaySeekBar != null && mPlaySeekBar.getProgress() == 0) {
                mDoodleViewPlayer.seekTo(0, true);
            } else {
                mDoodleViewPlayer.play();
            }
        }
    }

    @Override
    public void playPause() {
        if (mDoodleViewPlayer != null) {
            mDoodleViewPlayer.pause();
        }
    }

    @Override
    public void showLoading() {
        if (mDoodleViewPlayer != null) {
            mDoodleViewPlayer.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (mDoodleViewPlayer != null) {
            mDoodleViewPlayer.hideLoading();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDoodleViewPlayer != null) {
            mDoodleViewPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the player when the activity is destroyed.
        super.onDestroy();
        if (mDoodleViewPlayer != null) {
            mDoodleViewPlayer.stop();
        }
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    public void onPlayerPrepared(DoodleViewPlayer player) {
        if (mPlayControllerView != null) {
            mPlayControllerView.setVisibility(View.VISIBLE);
        }

        if (mPlaySeekBar != null) {
            int duration = player.getDuration();
            if (duration > 0) {
                mPlaySeekBar.setMax(duration);
                mPlaySeekBar.setVisibility(View.VISIBLE);
            } else {
                mPlaySeekBar.setMax(0);
                mPlaySeekBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPlayPositionChanged(DoodleViewPlayer player) {
        int position = player.getPlayPosition();
        if (position >= 0 && mPlaySeekBar != null) {
            mPlaySeekBar.setProgress(position);
        }
    }

    /**
     * Four parallel arrays indexed by mSpeedIndex. setSpeedIndex clamps only against SPEED.length,
     * so all four arrays must keep the same length.
     */
    private static class SpeedControl {
        /**
         * Read only by getSpeed and for its length; the player receives the delay and seek size
         * instead.
         */
        private final int SPEED[] = new int[]{4, 16, 32, 64};
        /**
         * The delay and seek size per step go to the player together. For example, index 3 applies
         * delay 1 and seek size 100.
         */
        private final long SPEED_DELAY[] = new long[]{2, 1, 1, 1};
        private final int SPEED_SEEK_SIZE[] = new int[]{2, 20, 50, 100};
        private final int SPEED_INDICATORS[] = new int[]{
                R.drawable.zcool_hw_ic_player_speed_indicator_4,
                R.drawable.zcool_hw_ic_player_speed_indicator_16,
                R.drawable.zcool_hw_ic_player_speed_indicator_32,
                R.drawable.zcool_hw_ic_player_speed_indicator_64,};

        /**
         * Starts at 0 and stays within 0..SPEED.length-1 because every change goes through
         * setSpeedIndex.
         */
        private int mSpeedIndex;

        public void toNextSpeed() {
            // The modulo wraps the index: from 3, (3 + 1) % 4 gives 0.
            setSpeedIndex((mSpeedIndex + 1) % SPEED.length);
        }

        public void slower() {
            setSpeedIndex(mSpeedIndex - 1);
        }

        public void faster() {
            setSpeedIndex(mSpeedIndex + 1);
        }

        public int getSpeed() {
            return SPEED[mSpeedIndex];
        }

        /**
         * Out-of-range values are clamped rather than rejected: -1 becomes 0 and 4 becomes 3.
         */
        public void setSpeedIndex(int speedIndex) {
            if (speedIndex < 0) {
                mSpeedIndex = 0;
            } else if (speedIndex >= SPEED.length) {
                mSpeedIndex = SPEED.length - 1;
            } else {
                mSpeedIndex = speedIndex;
            }
        }

        /**
         * The player must not be null. The label is optional and only gets the indicator icon when
         * present.
         */
        public void setToPlayer(DoodleViewPlayer player, ImageView label) {
            player.setSpeedDelay(SPEED_DELAY[mSpeedIndex]);
            player.setPlaySeekSize(SPEED_SEEK_SIZE[mSpeedIndex]);
            if (label != null) {
                label.setImageResource(SPEED_INDICATORS[mSpeedIndex]);
            }
        }

    }

}
