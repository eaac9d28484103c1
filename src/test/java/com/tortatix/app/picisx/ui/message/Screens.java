/*
 * Test helpers that act on the message lists and read them back, all on Robolectric's main looper.
 * Each action (scroll, tap, swipe, pull) dispatches its input and then idles the main looper. That
 * way layout, animations and posted callbacks have run before a caller reads a row. Rows are
 * reached by adapter position through row(), which scrolls first so the holder is bound. toast()
 * and shows() read what is on screen by its text.
 */
package com.tortatix.app.picisx.ui.message;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerAdapter;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What a person does on the message lists (scroll, swipe, pull) and what they see there. */
final class Screens {
    private Screens() {
    }

    /** The rows of the list, footer aside. */
    static int rows(RecyclerView list) {
        // The adapter is an EndlessRecyclerAdapter wrapping another adapter. Counting the inner
        // one leaves out the footer, so an empty list reads 0. A list with any other adapter type
        // throws ClassCastException.
        return ((EndlessRecyclerAdapter) list.getAdapter()).getInnerAdapter().getItemCount();
    }

    static View row(RecyclerView list, int position, int id) {
        // Scrolling and then idling lets the RecyclerView lay out and bind the row. Without it,
        // findViewHolderForAdapterPosition returns null for an off-screen position and the next
        // line throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // An id of 0 returns the row's root view itself. Any other id is looked up inside the row
        // and comes back null if it is absent.
        return id == 0 ? item : item.findViewById(id);
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    /** How far a swipe row's content is slid aside (0 closed, minus the menu's width open). */
    static float slide(RecyclerView list, int position) {
        // Child 1 of the row root is read as the sliding content, so a row with a different child
        // order would report the wrong view.
        return ((ViewGroup) row(list, position, 0)).getChildAt(1).getTranslationX();
    }

    /** A fling to the bottom that comes to rest. */
    static void scrollToEnd(RecyclerView list) {
        // Aims at the last adapter item, footer included, so the scroll goes to the very end. The
        // 3 seconds of idle let the smooth scroll finish.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A finger drawn dx sideways across a row (dx 0 is a tap), then let go. */
    static void swipe(RecyclerView list, int position, float dx) {
        View item = row(list, position, 0);
        // Starts 20 px in from the right edge at the row's vertical centre, so a negative dx drags
        // leftward across the row.
        drag(list, list.getWidth() - 20, item.getTop() + item.getHeight() / 2f, dx, 0);
    }

    /** A finger drawn down from the top of the pull-to-refresh layout. */
    static void pull(View layout) {
        // Starts 20 px below the top at the horizontal centre and moves 600 px straight down.
        drag(layout, layout.getWidth() / 2f, 20, 0, 600);
    }

    /**
     * Sends one DOWN, four evenly spaced MOVEs at t+10 to t+40 ms and an UP at t+50 ms. For dx
     * -250 the moves land at x-62.5, x-125, x-187.5 and x-250. The final 500 ms idle lets settle
     * animations and click handlers run.
     */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The text of the latest toast, or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Trimming drops surrounding whitespace, so callers can compare the toast with plain
        // strings.
        return toast == null ? null : AppStart.toastText(toast).trim();
    }

    /** Whether a shown TextView under view reads text. */
    static boolean shows(View view, String text) {
        // Depth-first search. A visible TextView answers for itself and is not searched further; a
        // ViewGroup is true if any child matches; any other view is false. isShown() also requires
        // every ancestor to be visible, so text inside a hidden container does not count.
        if (view instanceof TextView && view.isShown()) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
