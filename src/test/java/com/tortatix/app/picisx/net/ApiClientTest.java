/*
 * Runs ApiClient against an ApiServer on port 8090 that is started once for the class and stopped
 * after it. post() sends a form body to a path and blocks in Recorder.await until the
 * ResultListener gets success or error. Recorder also serves as the LoadListener, so a message
 * that falls through is recorded too. @Config swaps in the plain Application so the app's own
 * startup does not run.
 */
package com.tortatix.app.picisx.net;

import android.app.Application;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.tortatix.app.picisx.core.LoadListener;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.model.net.AlbumWrap;
import com.tortatix.app.picisx.model.net.CommentWrap;
import com.tortatix.app.picisx.model.net.TagWrapper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() {
        // One server serves every test in the class, so state kept on it is shared among them.
        server = ApiServer.start(8090);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Records what reaches the callback and what falls through to the LoadListener. */
    private static class Recorder<T> implements ResultListener<T>, LoadListener {
        /**
         * Set by either callback; await polls it.
         */
        boolean done;
        T data;
        int code;
        String shownMessage;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public boolean onError(int code, String msg) {
            this.code = code;
            done = true;
            // Returning false leaves the error unhandled; the refusal test then expects its
            // message to reach onErrorMessage.
            return false;
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onErrorCode(int errorCode) {
        }

        @Override
        public void onErrorMessage(String msg) {
            shownMessage = msg;
        }

        /**
         * Waits at most 500 × 10 ms = 5 s, idling the main looper each round so callbacks posted
         * there can run; fails with "no answer" if neither callback fired.
         */
        Recorder<T> await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The TypeToken keeps the full ApiResult<T> type, which erasure would otherwise lose, so the
     * reply can be parsed into T.
     */
    private <T> Recorder<T> post(String path, RequestBody body, TypeToken<ApiResult<T>> type) throws InterruptedException {
        Recorder<T> recorder = new Recorder<>();
        // The same recorder is passed as both the result listener and the load listener.
        ApiClient.getInstance(context).request(recorder, path, body, type, recorder);
        return recorder.await();
    }

    @Test
    public void publicRequestDeliversData() throws Exception {
        Recorder<TagWrapper> tags = post("pub/tags", new FormEncodingBuilder().build(),
                new TypeToken<ApiResult<TagWrapper>>() {});
        assertFalse(tags.data.list.isEmpty());
        Recorder<CommentWrap> comments = post("pub/comments", new FormEncodingBuilder().add("gallery_id", "1").build(),
                new TypeToken<ApiResult<CommentWrap>>() {});
        // The gallery_id sent as 1 must come back on the first comment.
        assertEquals(1, comments.data.list.get(0).galleryId);
    }

    @Test
    public void userRequestIsRefusedWithoutLoginAndAcceptedWithToken() throws Exception {
        RequestBody page = new FormEncodingBuilder().add("page_size", "20").build();
        Recorder<AlbumWrap> refused = post("usr/favorites", page, new TypeToken<ApiResult<AlbumWrap>>() {});
        // Without a login the user path is refused with error code 3000, and a message is still
        // shown.
        assertEquals(3000, refused.code);
        assertNotNull(refused.shownMessage);

        Recorder<User> login = post("acc/local_login", new FormEncodingBuilder().add("mobile", "13800000001")
                        .add("password", "e14fcd72fc01736928c70c08a0328de5").build(),
                new TypeToken<ApiResult<User>>() {});
        // Storing the returned user in UserSession makes the next request carry its token, which
        // is what turns the refusal into data.
        UserSession.getInstance(context).login(login.data);
        Recorder<AlbumWrap> favorites = post("usr/favorites", page, new TypeToken<ApiResult<AlbumWrap>>() {});
        assertEquals(2, favorites.data.list.size());
    }
}
