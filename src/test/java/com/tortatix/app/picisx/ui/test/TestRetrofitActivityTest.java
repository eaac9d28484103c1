/*
 * Checks the Retrofit test screen's button twice on one activity. First no server is listening,
 * and the click must end in a new toast while leaving the result text empty. Then ApiServer is
 * started on port 8090, and the result text must come to hold each of five expected tags.
 */
package com.tortatix.app.picisx.ui.test;

import android.app.Application;
import android.widget.TextView;

import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 45: the developer screen's button asks pub/tags and shows the reply; a failure shows as a toast. */
@RunWith(RobolectricTestRunner.class)
public class TestRetrofitActivityTest {

    @Test
    public void theButtonShowsThePubTagsReply() throws Exception {
        // Called before the activity is built, so the screen starts from freshly reset singletons.
        TestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        TestRetrofitActivity activity = Robolectric.buildActivity(TestRetrofitActivity.class,
                TestRetrofitActivity.createIntent(app)).setup().get();
        TextView result = (TextView) activity.findViewById(R.id.result_text);

        // The count is taken before the click, so only a toast raised after this click lets the
        // wait end.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.button_rx).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue("no server: a toast", ShadowToast.shownToastCount() > toasts);
        assertEquals("", result.getText().toString());

        // Stopped in the finally block, so the port is released even when an assertion fails.
        ApiServer server = ApiServer.start(8090);
        try {
            activity.findViewById(R.id.button_rx).performClick();
            TestSupport.waitFor(() -> result.getText().length() > 0);
            String reply = result.getText().toString();
            // The reply is passed as the assertion message, so a failure shows what actually came
            // back.
            for (String tag : new String[]{"萌宠", "风景", "美食", "搞笑", "动漫"}) {
                assertTrue(reply, reply.contains(tag));
            }
        } finally {
            server.stop();
        }
    }
}
