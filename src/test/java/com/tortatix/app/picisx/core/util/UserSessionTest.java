/*
 * Checks that UserSession, AccountSession and UserManager see one shared login. The test logs in
 * through TestSupport, resets the singletons to act as a restart, then logs out through
 * UserManager. Each change posts a TaggedPair with tag 6 on RxBus, which the subscriber collects
 * into tags.
 */
package com.tortatix.app.picisx.core.util;

import android.content.Context;

import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.app.picisx.core.account.AccountSession;
import com.tortatix.app.picisx.core.user.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();

    /**
     * A login kept by UserSession is seen under the other session names and after a restart; a logout through
     * another name leaves a guest. Both tell the screens with TaggedPair(6).
     */
    @Test
    public void loginAndLogoutReachEverySessionName() throws Exception {
        List<Integer> tags = new ArrayList<>();
        // The cast assumes every bus event is a TaggedPair; any other type would throw inside the
        // subscriber.
        RxBus.getInstance().asObservable().subscribe(e -> tags.add(((TaggedPair) e).getTag()));
        TestSupport.login("13800000001", "123456");
        assertTrue(tags.contains(6));
        assertTrue(AccountSession.getInstance(app).isLoggedIn());
        assertEquals("小明", UserManager.getInstance(app).getUser().nickName);

        // Dropping the singletons makes UserSession load again from storage, so a non-empty token
        // proves the login was persisted.
        TestSupport.resetSingletons();
        assertFalse("the stored login outlives a restart", UserSession.getInstance(app).getToken().isEmpty());

        tags.clear();
        // Subscribed again after the reset so the logout event is caught on whatever bus instance
        // getInstance returns now.
        RxBus.getInstance().asObservable().subscribe(e -> tags.add(((TaggedPair) e).getTag()));
        UserManager.getInstance(app).logout();
        assertTrue(tags.contains(6));
        assertFalse(com.tortatix.app.picisx.core.account.AccountSession.getInstance(app).isLoggedIn());
        // After logout the token is an empty string, not null, so getToken().isEmpty() calls stay
        // valid.
        assertEquals("", UserSession.getInstance(app).getToken());
    }
}
