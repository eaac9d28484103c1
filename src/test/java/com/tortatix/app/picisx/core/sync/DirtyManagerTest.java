/*
 * Checks DirtyManager, which queues local edits and sends them to the server without being asked:
 * saveSync adds an edit, and an edit leaves the queue only once the server accepts it. The server
 * rule answers the requests, and logging in again reads back what the server stored.
 */
package com.tortatix.app.picisx.core.sync;

import android.content.Context;

import com.tortatix.app.picisx.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The queue of local edits that wait for the server. */
@RunWith(RobolectricTestRunner.class)
public class DirtyManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();

    /** A saved edit is sent and leaves the queue once accepted; one the server refuses (no such gallery) stays. */
    @Test
    public void acceptedSyncLeavesQueueRefusedOneStays() throws Exception {
        String uid = TestSupport.login("13800000001", "123456").uid;
        DirtyManager dirty = DirtyManager.getInstance(app);
        dirty.saveSync(new LikeSync(9999, uid, true, 0));
        dirty.saveSync(new NickNameSync("新昵称"));
        // Two edits were queued, so a size of 1 means exactly one was accepted; the like on
        // gallery 9999 is the one refused.
        TestSupport.waitFor(() -> dirty.getSize() == 1);

        // A fresh login returns the server's copy of the user, so the new nickname shows the edit
        // really reached it.
        assertEquals("新昵称", TestSupport.login("13800000001", "123456").nickName);
        assertNotNull("the refused like stays queued", dirty.getDirtyLikeSync(9999, uid));
        assertEquals(1, dirty.getSize());
    }
}
