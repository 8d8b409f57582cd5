/*
 * Tests the drawing detail screen against the server: a drawing that does not exist, comment
 * paging past fifty, posting a comment and a reply through the comment editor, and liking then
 * unliking. The helpers open the screen for a drawing id, poll the server for the like state, read
 * the comment list, and run the comment editor round trip that post needs.
 */
package com.milera.huawo.module.drawingdetail;

import static com.milera.huawo.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.Comment;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.feed.FeedAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import cn.com.milera.huawo.R;

@RunWith(RobolectricTestRunner.class)
public class DrawingDetailActivityTest {

    @Test
    public void aDrawingTheServerNoLongerHasShowsItsMessage() {
        Accounts.signInNew();
        // No drawing was created with this id, so the screen is expected to show the not-found
        // toast.
        Screens.start(DrawingDetailActivity.class, intent(999999));
        Screens.waitForToast("画像不存在");
    }

    @Test
    public void commentsPageOnPastFifty() {
        TokenResponse author = Accounts.create();
        int drawing = Accounts.drawing(author, Accounts.photo(author));
        // 51 comments is one more than fifty, so the list holds them all only once it has paged on
        // past the first fifty.
        for (int i = 1; i <= 51; i++) {
            Accounts.comment(author, drawing, "第" + i + "条", -1);
        }
        Accounts.signIn(author);
        Activity detail = Screens.start(DrawingDetailActivity.class, intent(drawing));
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        row(list, "第51条");
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        assertEquals(51, adapter.getGroupItemCount(FeedAdapter.GROUP_MASTER_COMMENT));
        // The group has all 51 comments, oldest first: the first one posted sits at index 0.
        assertEquals("第1条", ((Comment) adapter.getGroupItem(FeedAdapter.GROUP_MASTER_COMMENT, 0)).content);
    }

    @Test
    public void showsTheCommentsAndPostsACommentAndAReply() {
        TokenResponse author = Accounts.create();
        TokenResponse fan = Accounts.create();
        int drawing = Accounts.drawing(author, Accounts.photo(author));
        Accounts.comment(fan, drawing, "好看", -1);
        Accounts.signIn(author);
        ActivityController<DrawingDetailActivity> controller = Robolectric.buildActivity(DrawingDetailActivity.class, intent(drawing)).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);

        // Tapping the drawing's comment action opens the editor for a top-level comment, which
        // post then writes and sends back.
        row(list, author.user.username).findViewById(R.id.feed_action_comment).performClick();
        post(controller, "画得真快");
        row(list, "画得真快");

        // Tapping a comment row opens the editor for a reply to that comment's author.
        row(list, "好看").performClick();
        post(controller, "谢谢");
        // A reply is shown as " 回复 ", then the name of the user replied to, a colon and the text.
        row(list, " 回复 " + fan.user.username + ": 谢谢");
        // The reply is the third comment on the server, after the fan's comment and the author's
        // first one, and its ToId names the fan.
        Comment reply = comments(drawing).get(2);
        assertEquals("谢谢", reply.content);
        assertEquals(fan.user.id, reply.ToId);
    }

    @Test
    public void likeThenUnlikeReachTheServer() {
        TokenResponse author = Accounts.create();
        int drawing = Accounts.drawing(author, Accounts.photo(author));
        Accounts.signInNew();
        Activity detail = Screens.start(DrawingDetailActivity.class, intent(drawing));
        TextView like = row((RecyclerView) detail.findViewById(R.id.recycler_view), author.user.username).findViewById(R.id.feed_action_like);

        like.performClick();
        assertTrue(like.isSelected());
        // The selected state and the count change on the screen at once, before the server is
        // checked.
        assertEquals("1", like.getText().toString());
        waitForLiked(drawing, true);

        // Advances the main looper 600 ms so that delayed work from the first tap has run before
        // the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        like.performClick();
        assertEquals("0", like.getText().toString());
        waitForLiked(drawing, false);
    }

    /** Waits for the server to show the drawing liked or not by the signed-in user. */
    private static void waitForLiked(int drawing, boolean liked) {
        Screens.waitUntil("liked " + liked + " on the server", () -> {
            Drawing d = Accounts.api().drawingDetail(drawing, Accounts.auth()).toBlocking().single().response.drawing;
            // Both the flag and the count must match, 1 when liked and 0 when not, because only
            // the signed-in user likes this drawing.
            return d.liked == liked && d.likesCount == (liked ? 1 : 0);
        });
    }

    private static List<Comment> comments(int drawing) {
        return Accounts.api().drawingCommentList(drawing, null).toBlocking().single().response.results;
    }

    /** Writes the comment in the editor the detail screen opened, and comes back with its result. */
    private static void post(ActivityController<DrawingDetailActivity> controller, String text) {
        Intent request = Screens.nextStartedForResult(controller.get(), "the comment editor").intent;
        // The detail is paused and stopped as if the editor covered it; restart, the result and
        // resume then replay its return in that order.
        controller.pause().stop();
        Activity editor = Screens.follow(request);
        ((EditText) editor.findViewById(R.id.comment_edit_text)).setText(text);
        editor.findViewById(R.id.toolbar_more).performClick();
        Screens.waitUntilFinished(editor);
        controller.restart();
        // The detail receives the editor's result code against the original request intent, with
        // no data.
        shadowOf(controller.get()).receiveResult(request, shadowOf(editor).getResultCode(), null);
        controller.resume();
    }

    private static Intent intent(int drawing) {
        return DrawingDetailActivity.startIntent(RuntimeEnvironment.getApplication(), drawing);
    }
}
