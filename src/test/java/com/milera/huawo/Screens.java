package com.milera.huawo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.milera.huawo.ext.feed.FeedAdapter;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.feed.FeedPresenter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Runs screens as the host and a user would: background work, the main looper, taps, the activities started. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper (its clock moving with real time) until the condition holds, or fails after 15 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void waitUntilFinished(Activity activity) {
        waitUntil(activity.getClass().getSimpleName() + " to close", activity::isFinishing);
    }

    public static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Creates, starts and resumes the activity for the intent, as the host does. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity that any screen starts, and returns its intent. */
    public static Intent nextStarted(String what) {
        Intent[] next = new Intent[1];
        waitUntil(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity that the screen starts for a result. */
    public static IntentForResult nextStartedForResult(Activity from, String what) {
        IntentForResult[] next = new IntentForResult[1];
        waitUntil(what, () -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    /** Starts the activity that an intent names, as the host does. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) {
        try {
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a screen to close, then hands its result to the one that started it, as the host does. */
    public static void deliver(Activity finished, Activity caller) {
        waitUntilFinished(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The same by request code: the host's record of requests goes by the intent, and alike intents share one. */
    public static void deliver(Activity finished, Activity caller, int requestCode) {
        waitUntilFinished(finished);
        shadowOf(caller).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps past the presenters' click gate, which lets one click through in 500 ms. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The first shown text view under the view that shows exactly the text, or null. */
    public static TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view that shows the text under the root, or the nearest view around it that takes taps. */
    public static void clickText(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the entry with the text in the dialog last shown (an action sheet's item, a dialog's button). */
    public static void clickInDialog(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), text);
    }

    /** Waits for the dialog fragment with the tag and taps its entry with the text. */
    public static void choose(FragmentActivity activity, String tag, String text) {
        DialogFragment[] dialog = new DialogFragment[1];
        waitUntil("dialog " + tag, () -> {
            dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return dialog[0] != null && dialog[0].getDialog() != null && dialog[0].getDialog().isShowing();
        });
        clickText(dialog[0].getDialog().getWindow().getDecorView(), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The row of the list that shows the text, once the list holds it (the list is scrolled through to find it). */
    public static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        int[] next = new int[1];
        waitUntil("a row showing " + text, () -> {
            found[0] = withText(list, text);
            if (found[0] == null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(next[0]++ % list.getAdapter().getItemCount());
            }
            return found[0] != null;
        });
        View row = found[0];
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The items of the group that the shown feeds of presenterClass list, anywhere under the activity. */
    public static List<Object> feedItems(FragmentActivity activity, Class<? extends FeedPresenter> presenterClass, int group) {
        List<Object> items = new ArrayList<>();
        collect(activity.getSupportFragmentManager(), presenterClass, group, items);
        return items;
    }

    private static void collect(FragmentManager fm, Class<? extends FeedPresenter> presenterClass, int group, List<Object> items) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof FeedFragment && presenterClass.isInstance(((FeedFragment) f).getFeedPresenter())
                    && ((FeedFragment) f).getRecyclerView().getAdapter() != null) {
                FeedAdapter adapter = (FeedAdapter) ((FeedFragment) f).getRecyclerView().getAdapter();
                for (int i = 0; i < adapter.getGroupItemCount(group); i++) {
                    items.add(adapter.getGroupItem(group, i));
                }
            }
            if (f.isAdded()) {
                collect(f.getChildFragmentManager(), presenterClass, group, items);
            }
        }
    }

    /** Drags the list down from its top and lets go, as a user pulls to refresh. */
    public static void pull(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 610, 0));
        // the spinner's move ends in a draw pass, which the host here does not run: end it as that pass does
        try {
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                    end.invoke(layout.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a pay screen's pay panel, and returns the texts it shows. */
    public static List<String> payPanel(Activity activity) {
        View panel = activity.findViewById(R.id.zcool_hw_content_overlay);
        waitUntil("the pay panel", () -> panel.getVisibility() == View.VISIBLE);
        return texts(panel);
    }

    /** A picture file on the device, as the photo picker hands it on. */
    public static String photoFile() throws IOException {
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }
}
