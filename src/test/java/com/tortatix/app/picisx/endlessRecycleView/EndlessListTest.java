/*
 * Builds a 30-row RecyclerView the way the album lists do, wrapped in EndlessRecyclerAdapter and
 * watched by an EndlessRecyclerOnScrollListener. It checks that only reaching the last row calls
 * onLoadNextPage, which shows the loading footer through FooterHelper. pagesAsked counts the
 * accepted calls.
 */
package com.tortatix.app.picisx.endlessRecycleView;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortatix.app.picisx.endlessRecycleView.footer.FooterHelper;
import com.tortatix.app.picisx.endlessRecycleView.weight.LoadingFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The endless list as the album lists build it: the wrapped adapter, the scroll listener and the footer. */
@RunWith(RobolectricTestRunner.class)
public class EndlessListTest {
    private int pagesAsked;

    private static void settle() {
        // Advances two seconds of main-looper time so smooth scrolls and layout passes finish
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void reachingTheEndAsksForTheNextPage() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new EndlessRecyclerAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Rows are 100px tall, so 30 rows make 3000px and the first 300px scroll moves
                // only three rows, far from the end.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        }));
        list.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                // While the footer is already Loading, further end-of-list calls are ignored, so
                // reaching the end counts once.
                if (FooterHelper.getFooterState(list) != LoadingFooter.State.Loading) {
                    pagesAsked++;
                    // Showing the footer adds one row to the wrapping adapter, which the count of
                    // 31 below checks.
                    FooterHelper.showFooter(activity, list, 15, LoadingFooter.State.Loading, null);
                }
            }
        });
        // The list must be attached before scrolling; the settle after it runs the first layout.
        activity.setContentView(list);
        settle();

        list.smoothScrollBy(0, 300);
        settle();
        assertEquals("not at the end yet", 0, pagesAsked);

        // Index 29 is the last data row, so this scroll reaches the end and triggers
        // onLoadNextPage.
        list.smoothScrollToPosition(29);
        settle();
        assertEquals(1, pagesAsked);
        // 31 is the 30 data rows plus the footer row.
        assertEquals(31, list.getAdapter().getItemCount());
        assertEquals(LoadingFooter.State.Loading, FooterHelper.getFooterState(list));
    }
}
