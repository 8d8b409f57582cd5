/*
 * Runs the older drawing pad under Robolectric for a new signed-in account whose photo is set as
 * the pad's photo. The first test draws, finishes, adds a comment in the preview and hands the
 * preview's result back to the pad. It then checks the published drawing and its comment through
 * the list requests. The second test keeps a drawing on leaving, continues it from the order box,
 * and then discards it.
 */
package cn.com.milera.huawo.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DrawPadData;
import cn.com.milera.huawo.gui.widget.SurfaceCanvasView;
import cn.com.milera.huawo.internet.CommentListOperator;
import cn.com.milera.huawo.internet.DrawingListOperator;
import cn.com.milera.huawo.model.Comment;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.Photo;

import com.milera.huawo.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** The older drawing pad: drawing on a photo, keeping the drawing, publishing it. */
@RunWith(RobolectricTestRunner.class)
public class DrawpadActivityTest {

    private OlderScreens.Account mMe;
    private Photo mPhoto;

    @Before
    public void setUp() throws Exception {
        // Granted before anything else is created, so every screen started later already has the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mMe = OlderScreens.account();
        OlderScreens.signIn(mMe);
        mPhoto = OlderScreens.photo(mMe);
        DrawPadData pad = new DrawPadData();
        pad.setPhoto(mPhoto);
        // open passes a bare intent, so the photo reaches the pad only through this shared app
        // data, set before the activity starts.
        OlderScreens.dataManager().getAppData().setDrawPadData(pad);
    }

    private static DrawpadActivity open() {
        return Screens.start(DrawpadActivity.class, new Intent(RuntimeEnvironment.getApplication(), DrawpadActivity.class));
    }

    /** A stroke across the canvas, as a finger draws it; the drawing is then kept in the background. */
    private static void drawStroke(DrawpadActivity pad) {
        View canvas = pad.findViewById(R.id.canvasView);
        long now = SystemClock.uptimeMillis();
        // The three events share one downTime: DOWN at (10,10), MOVE to (60,80) 10 ms later, and
        // UP at (120,90) 20 ms later.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 120, 90, 0));
        // Keeping happens in the background, so the test polls until the data manager reports a
        // kept drawing; later steps rely on it being there.
        Screens.waitUntil("the kept drawing", OlderScreens.dataManager()::hasTemporarySavedDrawing);
    }

    @Test
    public void aDrawingOnAPhotoIsPublishedWithItsComment() throws Exception {
        DrawpadActivity pad = open();
        drawStroke(pad);
        pad.findViewById(R.id.finish).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent started = Screens.nextStarted("the preview");
        Activity preview = Screens.follow(started);
        ((AutoCompleteTextView) preview.findViewById(R.id.commentInput)).setText("送你一幅画");
        preview.findViewById(R.id.finish).performClick();
        // Robolectric does not route a finished activity's result back, so the preview's result
        // code and intent are handed to the pad by hand.
        shadowOf(pad).receiveResult(started, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        Screens.waitUntilFinished(pad);

        // Reads the user's drawing list back with the account's token and takes its first entry,
        // which must be the drawing just published.
        Drawing drawing = new DrawingListOperator(DrawingListOperator.getInitialUrlUserDrawing(mMe.id, 0, 1), mMe.token)
                .doRequest().getResultArray().get(0);
        assertEquals(mPhoto.getId(), drawing.getPhotoId());
        assertEquals(mMe.id, drawing.getUser().getId());
        try (InputStream in = new URL(drawing.getUrl()).openStream()) {
            // Joins the first two bytes big-endian: bytes 0xFF and 0xD8 give 0xFF << 8 | 0xD8 =
            // 0xFFD8, the only value accepted.
            assertEquals(0xFFD8, in.read() << 8 | in.read());
        }
        List<Comment> comments = new CommentListOperator(drawing.getId(), mMe.token).doRequest().getResultArray();
        assertEquals("送你一幅画", comments.get(0).getContent());
        // Publishing removes the kept drawing, so nothing is left to offer afterwards.
        assertFalse(OlderScreens.dataManager().hasTemporarySavedDrawing());
    }

    @Test
    public void aKeptDrawingIsContinuedOrDiscarded() throws Exception {
        DrawpadActivity pad = open();
        drawStroke(pad);
        pad.onBackPressed();
        pad.findViewById(R.id.button_save_draw).performClick();
        Screens.waitUntilFinished(pad);

        // the order box offers to go on with the kept drawing
        NotificationActivity host = Screens.start(NotificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
        // Shows a dialog fragment tagged "dialog" that offers to continue the kept drawing.
        host.navigateToDrawOrder();
        Screens.waitUntil("the offer", () -> host.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        host.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.button_continue_draw).performClick();
        DrawpadActivity continued = (DrawpadActivity) Screens.follow(Screens.nextStarted("the drawing pad"));
        SurfaceCanvasView canvas = (SurfaceCanvasView) continued.findViewById(R.id.canvasView);
        // The continued pad puts the kept drawing back onto the canvas asynchronously, so the test
        // waits for isSomethingDrawn.
        Screens.waitUntil("the kept drawing on the canvas", canvas::isSomethingDrawn);

        continued.onBackPressed();
        // Discarding finishes the pad at once and removes the kept drawing.
        continued.findViewById(R.id.button_discard_draw).performClick();
        assertTrue(continued.isFinishing());
        assertFalse(OlderScreens.dataManager().hasTemporarySavedDrawing());
    }
}
