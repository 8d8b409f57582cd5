package com.milera.huawo.ext.feed;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milera.huawo.Screens;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/** Rows of a feed list and the dialogs its rows open, as a user finds them on the screen. */
public final class FeedScreens {

    private FeedScreens() {
    }

    /** The row that shows the text, once the list holds it (the list is scrolled through to find it). */
    public static View row(final RecyclerView list, final String text) {
        final View[] found = new View[1];
        final int[] next = new int[1];
        Screens.waitUntil("a row showing " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(list, text);
                if (found[0] == null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                    list.scrollToPosition(next[0]++ % list.getAdapter().getItemCount());
                }
                return found[0] != null;
            }
        });
        View row = found[0];
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the shown view with exactly this text under the root. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + Screens.texts(root));
        }
        view.performClick();
    }

    /** Waits for the dialog fragment with the tag and taps its button with this text. */
    public static void choose(final FragmentActivity activity, final String tag, String text) {
        final DialogFragment[] dialog = new DialogFragment[1];
        Screens.waitUntil("dialog " + tag, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
                return dialog[0] != null && dialog[0].getDialog() != null && dialog[0].getDialog().isShowing();
            }
        });
        click(dialog[0].getDialog().getWindow().getDecorView(), text);
        shadowOf(android.os.Looper.getMainLooper()).idle();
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

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
