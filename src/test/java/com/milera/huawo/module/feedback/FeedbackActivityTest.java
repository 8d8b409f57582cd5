/*
 * Checks the feedback form against the server. One test picks a type from the dialog and sends
 * padded text. The other runs through each refusal in turn on one open screen. Outcomes are read
 * from the toast, from whether the screen finishes, and from StandInServer's record of the user's
 * feedback.
 */
package com.milera.huawo.module.feedback;

import static com.milera.huawo.Screens.click;
import static com.milera.huawo.Screens.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private static FeedbackActivity open() {
        return Screens.start(FeedbackActivity.class, FeedbackActivity.startIntent(RuntimeEnvironment.getApplication()));
    }

    private static void send(FeedbackActivity feedback, String content) {
        ((EditText) feedback.findViewById(R.id.content_input)).setText(content);
        click(feedback.findViewById(R.id.toolbar_more));
    }

    @Test
    public void sendsFeedbackToTheServer() {
        User me = Accounts.signInNew();
        FeedbackActivity feedback = open();
        click(feedback.findViewById(R.id.type_text));
        Screens.clickInDialog("产品 Bug");
        // Leading and trailing spaces are sent to check that the stored content is trimmed.
        send(feedback, "  画布放大后很卡  ");

        waitForToast("谢谢你的反馈");
        assertTrue(feedback.isFinishing());
        assertEquals(1, StandInServer.feedbacks(me.id).size());
        // Each stored feedback is a pair: the type, then the content.
        assertArrayEquals(new String[]{"产品 Bug", "画布放大后很卡"}, StandInServer.feedbacks(me.id).get(0));
    }

    @Test
    public void refusesFeedbackWithoutTypeOrContentOrTooLong() {
        User me = Accounts.signInNew();
        FeedbackActivity feedback = open();
        // Content is present but no type has been picked yet, so the type check is what refuses
        // it.
        send(feedback, "没有选类型");
        waitForToast("请选择反馈类型");

        click(feedback.findViewById(R.id.type_text));
        Screens.clickInDialog("建议");
        send(feedback, "");
        waitForToast("请输入反馈内容");

        // 101 characters, one over the limit of 100 that the toast states.
        char[] tooLong = new char[101];
        Arrays.fill(tooLong, '长');
        send(feedback, new String(tooLong));
        waitForToast("反馈内容过长，最多只能100字");
        // Only spaces and a newline gets the empty-content toast rather than passing as text.
        send(feedback, "  \n  ");
        waitForToast("请输入反馈内容");

        assertFalse(feedback.isFinishing());
        // None of the four refused sends reached the server.
        assertTrue(StandInServer.feedbacks(me.id).isEmpty());
    }
}
