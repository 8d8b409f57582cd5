/*
 * Tests the drawing cards on the main screen. Before each test, setUp clears the app data and
 * creates an artist with one photo and one drawing on it. It then signs a second account in as the
 * viewer, starts MainActivity and polls until the artist's card appears, keeping it in mCard. One
 * test likes the drawing and comments on it, checking the server each time. It then deletes the
 * drawing so that a further like is refused and undone on the card. The other opens the image
 * viewer and reports the drawing and the photo from their own pages, checking that each report
 * reaches only its own item.
 */
package cn.com.milera.huawo.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.internet.CommentListOperator;
import cn.com.milera.huawo.internet.DrawingDeleteOperator;
import cn.com.milera.huawo.internet.DrawingRetrieveOperator;
import cn.com.milera.huawo.model.Comment;

import com.milera.huawo.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.StandInServer;

/** The older main screen's drawing cards: like, comment, the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class OlderFeedTest {

    private OlderScreens.Account mArtist;
    private int mPhotoId;
    private int mDrawingId;
    private OlderScreens.Account mViewer;
    private MainActivity mMain;
    /**
     * The card holding the artist's name, found once in setUp; the tests click its buttons and
     * read its like count.
     */
    private View mCard;

    @Before
    public void setUp() throws Exception {
        // Clearing first keeps any session or data left by an earlier test out of this feed.
        OlderScreens.dataManager().clearData();
        mArtist = OlderScreens.account();
        mPhotoId = OlderScreens.photo(mArtist).getId();
        mDrawingId = OlderScreens.drawing(mArtist, mPhotoId);
        mViewer = OlderScreens.account();
        OlderScreens.signIn(mViewer);
        mMain = Screens.start(MainActivity.class, new Intent());
        Screens.waitUntil("the drawing card", () -> {
            // The lookup is assigned inside the wait, so mCard keeps the card found on the call
            // that ends the wait.
            mCard = OlderScreens.card(mMain.getWindow().getDecorView(), mArtist.name);
            return mCard != null;
        });
    }

    @Test
    public void likingThenCommentingOnACard() throws Exception {
        mCard.findViewById(R.id.button_like).performClick();
        // The count on the card is checked first; the next wait repeats the request until the
        // server also reports the drawing as liked for the viewer.
        Screens.waitUntil("the like shown", () -> "1".equals(((TextView) mCard.findViewById(R.id.textView_likes)).getText().toString()));
        Screens.waitUntil("the like stored", () -> new DrawingRetrieveOperator(mDrawingId, mViewer.token).doRequest()
                .getDrawing().isLiked());

        mCard.findViewById(R.id.button_comment).performClick();
        Activity comments = Screens.follow(Screens.nextStarted("the comments"));
        // (a post is dropped while the list loads)
        Screens.waitUntil("the comments loaded", () -> comments.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE);
        ((TextView) comments.findViewById(R.id.replyInput)).setText("画得真像");
        // Sends the typed reply and polls the comment list until the reply appears. The server
        // must then hold exactly one comment, and it must be the viewer's.
        comments.findViewById(R.id.button_send).performClick();
        Screens.waitUntil("the comment listed", () -> Screens.texts(comments.findViewById(R.id.recyclerView)).contains("画得真像"));
        List<Comment> stored = new CommentListOperator(mDrawingId, mViewer.token).doRequest().getResultArray();
        assertEquals(1, stored.size());
        assertEquals(mViewer.id, stored.get(0).getUser().getId());

        // a like change that the server refuses is taken back on the card
        new DrawingDeleteOperator(mDrawingId, mArtist.token).doRequest();
        // The artist has just deleted the drawing, so this like request fails. The card shows the
        // server's error toast and returns to the count of 1 it had before the click.
        mCard.findViewById(R.id.button_like).performClick();
        Screens.waitForToast("画像不存在");
        Screens.waitUntil("the like back", () -> "1".equals(((TextView) mCard.findViewById(R.id.textView_likes)).getText().toString()));
    }

    @Test
    public void theDrawingOpensInTheImageViewerWhosePagesReportTheirOwnItem() {
        // Clicking the drawing opens the viewer with two pages, the photo at index 0 and the
        // drawing at index 1, and it starts on the drawing.
        mCard.findViewById(R.id.drawing).performClick();
        ViewImageActivity viewer = (ViewImageActivity) Screens.follow(Screens.nextStarted("the image viewer"));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Screens.texts(pager).contains(mArtist.name));

        // instantiateItem gives the pager's fragment for a position. The drawing page is asked for
        // its drawing report button and the photo page for its photo report button.
        report((Fragment) pager.getAdapter().instantiateItem(pager, 1), R.id.button_report_drawing);
        Screens.waitUntil("the drawing reported", () -> StandInServer.reports("drawing", mDrawingId) == 1);
        // After each report, the other item's count is checked as unchanged, so a page reports
        // only its own item.
        assertEquals(0, StandInServer.reports("photo", mPhotoId));
        report((Fragment) pager.getAdapter().instantiateItem(pager, 0), R.id.button_report_photo);
        Screens.waitUntil("the photo reported", () -> StandInServer.reports("photo", mPhotoId) == 1);
        assertEquals(1, StandInServer.reports("drawing", mDrawingId));
    }

    /**
     * Opens the page's more menu, checks that the bottom dialog and the requested button are both
     * visible, then clicks the button.
     */
    private static void report(Fragment page, int button) {
        page.getView().findViewById(R.id.menu_more).performClick();
        View menu = page.getView().findViewById(R.id.bottom_dialog);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(button).getVisibility());
        menu.findViewById(button).performClick();
    }
}
