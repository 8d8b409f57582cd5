package com.milera.huawo.module.drawingdetail;

import static com.milera.huawo.ext.feed.FeedScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.Comment;
import com.milera.huawo.ext.feed.FeedAdapter;
import com.milera.huawo.ext.feed.Seeds;
import com.milera.huawo.module.drawingdetail.commenteditor.DrawingDetailCommentEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.com.milera.huawo.R;

@RunWith(RobolectricTestRunner.class)
public class DrawingDetailActivityTest {

    @Test
    public void showsTheDrawingAndItsComments() {
        Seeds.Account author = Seeds.user("author");
        Seeds.Account fan = Seeds.user("fan");
        int drawing = Seeds.drawing(author, Seeds.photo(author));
        Seeds.comment(fan, drawing, "好看", -1);
        Seeds.comment(author, drawing, "谢谢", fan.id);
        Seeds.user("viewer").signIn();

        Activity detail = Screens.start(DrawingDetailActivity.class, intent(drawing));
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        row(list, author.name);
        row(list, "好看");
        row(list, " 回复 " + fan.name + ": 谢谢");
    }

    @Test
    public void aDrawingTheServerNoLongerHasShowsItsMessage() {
        Seeds.user("viewer").signIn();
        Screens.start(DrawingDetailActivity.class, intent(999999));
        Screens.waitUntil("the server's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "画像不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void commentsPageOnPastFifty() {
        Seeds.Account author = Seeds.user("author");
        int drawing = Seeds.drawing(author, Seeds.photo(author));
        for (int i = 1; i <= 51; i++) {
            Seeds.comment(author, drawing, "第" + i + "条", -1);
        }
        author.signIn();
        Activity detail = Screens.start(DrawingDetailActivity.class, intent(drawing));
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        row(list, "第51条");
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        assertEquals(51, adapter.getGroupItemCount(FeedAdapter.GROUP_MASTER_COMMENT));
        assertEquals("第1条", ((Comment) adapter.getGroupItem(FeedAdapter.GROUP_MASTER_COMMENT, 0)).content);
    }

    @Test
    public void postsACommentAndAReplyThatTheListShows() {
        Seeds.Account author = Seeds.user("author");
        Seeds.Account fan = Seeds.user("fan");
        int drawing = Seeds.drawing(author, Seeds.photo(author));
        Seeds.comment(fan, drawing, "好看", -1);
        author.signIn();
        ActivityController<DrawingDetailActivity> controller = Robolectric.buildActivity(DrawingDetailActivity.class, intent(drawing)).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);

        row(list, author.name).findViewById(R.id.feed_action_comment).performClick();
        post(controller, "画得真快");
        row(list, "画得真快");

        row(list, "好看").performClick();
        post(controller, "谢谢");
        row(list, " 回复 " + fan.name + ": 谢谢");
        JsonObject reply = Seeds.get(null, "/drawings/" + drawing + "/comments").getAsJsonArray("results").get(2).getAsJsonObject();
        assertEquals("谢谢", reply.get("content").getAsString());
        assertEquals(fan.id, reply.get("ToId").getAsInt());
    }

    @Test
    public void likeThenUnlikeReachTheServer() {
        Seeds.Account author = Seeds.user("author");
        final int drawing = Seeds.drawing(author, Seeds.photo(author));
        final Seeds.Account viewer = Seeds.user("viewer");
        viewer.signIn();
        Activity detail = Screens.start(DrawingDetailActivity.class, intent(drawing));
        TextView like = row((RecyclerView) detail.findViewById(R.id.recycler_view), author.name).findViewById(R.id.feed_action_like);

        like.performClick();
        assertTrue(like.isSelected());
        assertEquals("1", like.getText().toString());
        waitForLiked(viewer, drawing, true);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        like.performClick();
        assertEquals("0", like.getText().toString());
        waitForLiked(viewer, drawing, false);
    }

    private static void waitForLiked(final Seeds.Account viewer, final int drawing, final boolean liked) {
        Screens.waitUntil("liked " + liked + " on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject d = Seeds.get(viewer, "/drawings/" + drawing).getAsJsonObject("drawing");
                return d.get("liked").getAsBoolean() == liked && d.get("likesCount").getAsInt() == (liked ? 1 : 0);
            }
        });
    }

    /** Writes the comment in the editor the detail screen opened, and comes back with its result. */
    private static void post(ActivityController<DrawingDetailActivity> controller, String text) {
        final Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        final Activity editor = Screens.follow(request);
        ((EditText) editor.findViewById(R.id.comment_edit_text)).setText(text);
        editor.findViewById(R.id.toolbar_more).performClick();
        Screens.waitUntil("comment posted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        controller.restart();
        shadowOf(controller.get()).receiveResult(request, shadowOf(editor).getResultCode(), null);
        controller.resume();
    }

    private static Intent intent(int drawing) {
        return DrawingDetailActivity.startIntent(RuntimeEnvironment.getApplication(), drawing);
    }
}
