/*
 * Builds a drawing's replay data in code, uploads it for a new user's drawing, and opens the
 * player on the resulting play id. The player is expected to play through by itself. The test then
 * drags the seek bar to its middle with synthetic touches, checks that the player and the bar
 * agree on the position, and presses play to resume from there to the end.
 */
package com.milera.huawo.module.drawingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.doodle.DoodleData;
import com.milera.huawo.ext.doodle.player.DoodleViewPlayer;
import com.milera.huawo.ext.doodle.transform.DoodleDataTransformLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The replay of a drawing: it plays once opened, and goes on from where the seek bar is dragged. */
@RunWith(RobolectricTestRunner.class)
public class DrawingPlayerActivityTest {

    /** A drawing of two strokes of 11 points each, that is 20 lines, uploaded with its replay data. */
    private static int uploadedDrawingsPlayId() {
        TokenResponse me = Accounts.create();
        Accounts.signIn(me);
        int photoId = Accounts.photo(me);
        int drawingId = Accounts.drawing(me, photoId);

        // A 300 × 400 white board that holds only the two strokes built below.
        DoodleData data = new DoodleData();
        data.width = 300;
        data.height = 400;
        data.backgroundColor = 0xffffffff;
        data.drawStepDatas = new ArrayList<>();
        for (int stroke = 0; stroke < 2; stroke++) {
            DoodleData.DrawStepData step = new DoodleData.DrawStepData();
            step.type = DoodleData.DrawStepData.TYPE_LINE;
            step.points = new ArrayList<>();
            // i from 0 to 10 gives 11 points per stroke, x = 20, 40, …, 220, at y = 100 for the
            // first stroke and y = 200 for the second. That is 10 segments each and 20 in all, the
            // seek bar's max below.
            for (int i = 0; i <= 10; i++) {
                step.points.add(20f + i * 20);
                step.points.add(100f + stroke * 100);
            }
            step.brushData = new DoodleData.BrushData();
            step.brushData.type = DoodleData.BrushData.TYPE_PENCIL;
            step.brushData.color = 0xff000000;
            step.brushData.size = 8;
            step.brushData.alpha = 255;
            data.drawStepDatas.add(step);
        }
        Accounts.api().uploadDrawingPlayInfo(0, 0, photoId, drawingId, DoodleDataTransformLoader.toDoodleDataSources(data), Accounts.auth())
                .toBlocking().single();
        // The play id is read from the drawing's detail after the upload, so it is the one for the
        // replay just attached.
        return Accounts.api().drawingDetail(drawingId, Accounts.auth()).toBlocking().single().response.drawing.getPlayId();
    }

    @Test
    public void replayPlaysAndSeeks() {
        DrawingPlayerActivity activity = Screens.start(DrawingPlayerActivity.class,
                DrawingPlayerActivity.startIntent(RuntimeEnvironment.getApplication(), uploadedDrawingsPlayId()));
        DoodleViewPlayer player = (DoodleViewPlayer) activity.findViewById(R.id.doodle_player);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar);
        View playPause = activity.findViewById(R.id.action_play_pause);

        // it plays through once by itself
        Screens.waitUntil("the replay to end", player::isCompleted);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_controller_view).getVisibility());
        // A max of 20 matches the 20 segments built above, and a position of 20 is the end.
        assertEquals(20, seekBar.getMax());
        assertEquals(20, player.getPlayPosition());
        // The play/pause control is unselected once the replay has ended.
        assertFalse(playPause.isSelected());

        // dragged to the middle, it shows the drawing up to there, and plays on from there
        touch(seekBar, seekBar.getWidth() / 2f);
        int position = player.getPlayPosition();
        assertTrue(position > 0 && position < 20);
        assertEquals(seekBar.getProgress(), position);
        // Seeking leaves the player stopped.
        assertFalse(player.isPlaying());

        Screens.click(playPause);
        // Runs what the click posted on the main looper before the player is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        // Right after starting it is still at the sought position, so play resumes from there
        // rather than from 0.
        assertEquals(position, player.getPlayPosition());
        Screens.waitUntil("the replay to end again", player::isCompleted);
    }

    private static void touch(View view, float x) {
        // Down, move and up at one x and the view's vertical middle, all sharing one down time, so
        // the bar treats them as one drag to x.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
