/*
 * Contract the presenter drives: it supplies the play id, takes loaded data plus playback, speed
 * and loading commands, and handles back navigation.
 */
package com.milera.huawo.module.drawingplayer;

import com.milera.app.BaseView;

public interface DrawingPlayerView extends BaseView {

    boolean dispatchBack();

    int getPlayId();

    boolean play(String palyData);

    void playSlower();

    void playFaster();

    void toNextSpeed();

    /**
     * 恢复播放
     */
    void playResume();

    void playPause();

    void showLoading();

    void hideLoading();

}
