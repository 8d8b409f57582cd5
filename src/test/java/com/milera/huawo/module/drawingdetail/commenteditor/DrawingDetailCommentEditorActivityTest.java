/*
 * Drives the comment editor through two sends that must both fail: one with an empty field, one
 * with text while signed out. An artist account and one drawing are made first. The session is
 * then signed out, so the second send meets the sign-in check. Each failure is read from its
 * toast, and the drawing's comment list on the server is checked to be still empty.
 */
package com.milera.huawo.module.drawingdetail.commenteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.entity.TokenResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.milera.huawo.R;

/** Comments the editor does not send, or the server refuses: the editor stays open with a tip. */
@RunWith(RobolectricTestRunner.class)
public class DrawingDetailCommentEditorActivityTest {

    @Test
    public void anEmptyOrRefusedCommentKeepsTheEditorOpen() {
        TokenResponse artist = Accounts.create();
        int drawing = Accounts.drawing(artist, Accounts.photo(artist));
        // Signed out only after the account has made its drawing, so the later send with text
        // fails on sign-in rather than on content.
        SessionManager.getInstance().signOut();
        DrawingDetailCommentEditorActivity editor = Screens.start(DrawingDetailCommentEditorActivity.class,
                DrawingDetailCommentEditorActivity.startIntent(RuntimeEnvironment.getApplication(), drawing, -1, null));

        // The toolbar button sends; the field is still empty here, so the empty-content toast is
        // expected.
        Screens.click(editor.findViewById(R.id.toolbar_more));
        Screens.waitForToast("评论内容不能为空");

        ((EditText) editor.findViewById(R.id.comment_edit_text)).setText("好看");
        Screens.click(editor.findViewById(R.id.toolbar_more));
        Screens.waitForToast("请先登录");
        assertFalse(editor.isFinishing());
        // Zero comments on the server shows that neither refused send posted anything.
        assertEquals(0, Accounts.api().drawingCommentList(drawing, null).toBlocking().single().response.results.size());
    }
}
