package com.tortatix.refreshlib.pullToRefresh;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.ui.widget.RefreshHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pull-to-refresh as the message lists set it up: layout, RefreshHeaderView, a handler. */
@RunWith(RobolectricTestRunner.class)
public class PtrFrameLayoutTest {
    private int refreshes;

    private static void pull(PtrFrameLayout frame, float distance) {
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int i = 1; i <= 10; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 50 + distance * i / 10, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 50 + distance, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void shortPullSettlesLongPullRefreshesCompleteResets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_message_recyclerview, null);
        activity.setContentView(root);
        PtrFrameLayout frame = (PtrFrameLayout) root.findViewById(R.id.ptr_layout);
        View list = root.findViewById(R.id.message_list);
        RefreshHeaderView header = new RefreshHeaderView(activity);
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
        frame.setEnabledNextPtrAtOnce(false);
        frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return !content.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshes++;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int headerHeight = header.getHeight();
        assertTrue(headerHeight > 0);
        TextView label = (TextView) header.findViewById(R.id.loading_txt);

        pull(frame, headerHeight);
        assertEquals(0, refreshes);
        assertEquals(0, list.getTop());

        pull(frame, headerHeight * 4);
        assertEquals(1, refreshes);
        assertTrue(frame.isRefreshing());
        assertEquals("正在刷新中", label.getText().toString());
        assertEquals(headerHeight, list.getTop());

        frame.refreshComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(frame.isRefreshing());
        assertEquals(0, list.getTop());
        pull(frame, headerHeight * 4);
        assertEquals(2, refreshes);
    }
}
