package com.milera.huawo.ext.doodle.player;

/**
 * 播放状态
 */
public interface PlayController {

    interface OnStatusChangedListener {
        void onStatusChanged(PlayController playController);
    }

    boolean isPlaying();

    /**
     * @return true once the replay has reached its end, until it plays or seeks again
     */
    boolean isCompleted();

}
