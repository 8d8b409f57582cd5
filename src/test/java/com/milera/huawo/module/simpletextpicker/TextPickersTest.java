/*
 * Checks the input rules of the two text pickers: each is started with its settings, given text,
 * and submitted from the toolbar button. submit() either expects a refusal toast with the picker
 * still open, or, given a null toast, leaves the check to result(). result() waits for the picker
 * to finish with RESULT_OK and reads the returned text from the extra.CONTENT extra.
 */
package com.milera.huawo.module.simpletextpicker;

import static com.milera.huawo.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.milera.huawo.Screens;
import com.milera.huawo.module.singletextpicker.SingleTextPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextPickersTest {

    private static void submit(Activity picker, int input, String text, String toast) {
        ((TextView) picker.findViewById(input)).setText(text);
        click(picker.findViewById(R.id.toolbar_more));
        // A null toast means the text should be accepted, so nothing is waited for here.
        if (toast != null) {
            Screens.waitForToast(toast);
            assertFalse(picker.isFinishing());
        }
    }

    private static String result(Activity picker) {
        Screens.waitUntilFinished(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getStringExtra("extra.CONTENT");
    }

    @Test
    public void singlePickerRefusesBlankTextAndTrimsWhatItReturns() {
        SingleTextPickerActivity picker = Screens.start(SingleTextPickerActivity.class, SingleTextPickerActivity.startIntent(
                RuntimeEnvironment.getApplication(), "收款人", "确定", "姓名", "输入姓名"));
        submit(picker, R.id.input_text, "   ", "输入内容不能为空");
        // Spaces alone are refused, while surrounding spaces are trimmed: " 张三 " comes back as
        // "张三".
        submit(picker, R.id.input_text, " 张三 ", null);
        assertEquals("张三", result(picker));
    }

    @Test
    public void simplePickerKeepsTextWithinItsLengths() {
        SimpleTextPickerActivity picker = Screens.start(SimpleTextPickerActivity.class, SimpleTextPickerActivity.startIntent(
                RuntimeEnvironment.getApplication(), "签名", "确定", "输入签名", "", 5, 2));
        // Started with 5 and 2 as its last arguments, the picker refuses "a" for being shorter
        // than 2 and cuts "abcdefg" to its first five characters, "abcde".
        submit(picker, R.id.edit, "a", "输入内容长度不能少于2");
        submit(picker, R.id.edit, "abcdefg", null);
        assertEquals("abcde", result(picker));

        SimpleTextPickerActivity required = Screens.start(SimpleTextPickerActivity.class, SimpleTextPickerActivity.startIntent(
                RuntimeEnvironment.getApplication(), "签名", "确定", "输入签名", null, 0, 1));
        // With 0 and 1, an empty text is refused, while the four characters of "不限长度" pass, so 0
        // sets no upper limit here.
        submit(required, R.id.edit, "", "输入内容不能为空");
        submit(required, R.id.edit, "不限长度", null);
        assertEquals("不限长度", result(required));
    }
}
