/*
 * Static helpers shared by the Robolectric tests, plus a JUnit rule. resetSingletons uses
 * reflection to find each listed class's instance field and clears it, so the next getInstance
 * builds a new instance on the current test's application. waitFor polls a condition while idling
 * the main looper, and login uses ApiClient and waitFor against the local API server. Tests call
 * resetSingletons before touching any singleton, and login needs the server already running.
 */
package com.tortatix.app.picisx;

import android.content.Context;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.core.image.FrescoImageLoader;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;
import com.tortatix.app.picisx.util.CollectionUtils;
import com.tortatix.customview.util.FileUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the app's process-wide singletons between tests, waiting for answers, logging in. */
public final class TestSupport {
    /**
     * These are fully qualified names loaded with Class.forName, so a class missing from the
     * classpath makes resetSingletons throw. Two LoginManager classes in different packages are
     * both listed.
     */
    private static final String[] SINGLETONS = {
            "com.tortatix.app.picisx.core.util.UserSession", "com.tortatix.app.picisx.core.util.AppPreferences",
            "com.tortatix.app.picisx.core.util.FeatureSwitches", "com.tortatix.app.picisx.core.cache.CacheManager",
            "com.tortatix.app.picisx.core.sync.DirtyManager", "com.tortatix.app.picisx.ui.home.HomeMenuController",
            "com.tortatix.app.picisx.ui.detail.AlbumImagePreloader", "com.tortatix.app.picisx.ui.usercenter.SmsCodeCache",
            "com.tortatix.customview.util.ToastManager", "com.tortatix.customview.util.NetworkUtils",
            "com.tortatix.customview.ui.LoadingDialog", "com.brimemex.upgrade.UpgradeManager",
            "com.tortatix.app.picisx.bus.RxBus", "com.tortatix.app.picisx.ui.share.ShareManager",
            "com.tortatix.app.picisx.ui.login.LoginManager", "com.tortatix.app.picisx.ui.usercenter.login.LoginManager",
            "com.ralterix.UpgradeHelper", "com.ralterix.net.Downloader"};

    private TestSupport() {
    }

    /** Drops the app's singletons, which would otherwise keep the previous test's application and state. */
    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                // Only static non-final fields whose type is exactly the declaring class are
                // cleared. Other static state in these classes, and holders typed as an interface
                // or supertype, are left as they are.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType().getName().equals(name)) {
                    // Needed so that private holder fields can be written.
                    field.setAccessible(true);
                    // The receiver is null because the field is static.
                    field.set(null, null);
                }
            }
        }
    }

    /** Empties the image caches as Settings does: Fresco keeps them, with the images of earlier tests, for the process. */
    public static void clearImageCaches() {
        // Clears Fresco's memory and disk caches, then deletes the folder the app's loader caches
        // into.
        Fresco.getImagePipeline().clearCaches();
        FileUtils.deleteDirectory(FrescoImageLoader.cacheDirectory);
    }

    /** Runs the main looper and lets background work go on until done() holds (or 5 s pass). */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 500 rounds of about 10 ms give roughly 5 s. The condition is checked before each round,
        // so one that already holds costs no sleep. A timeout is silent, and callers assert the
        // outcome themselves.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle delivers work posted during the last sleep, even when the loop ended
        // because the condition held.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through acc/local_login as the app's phone login does, and keeps the user in UserSession. */
    public static User login(String mobile, String password) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The listener may run off the test thread, so the result is passed through an
        // AtomicReference.
        AtomicReference<User> user = new AtomicReference<>();
        // The password is encoded with CollectionUtils.encryptPassword before it is sent.
        ApiClient.getInstance(context).request(null, "acc/local_login", new FormEncodingBuilder()
                        .add("mobile", mobile).add("password", CollectionUtils.encryptPassword(password)).build(),
                new TypeToken<ApiResult<User>>() {
                }, new ResultListener<User>() {
                    @Override
                    public void onSuccess(User result) {
                        user.set(result);
                    }
                });
        // When the login is refused, onSuccess never runs, so the wait lasts the full 5 s before
        // the assertion fails.
        waitFor(() -> user.get() != null);
        assertNotNull("login refused", user.get());
        // Stores the user in the session, so screens built afterwards see a logged-in user.
        UserSession.getInstance(context).login(user.get());
        return user.get();
    }

    /** Before each test: the singletons dropped and a fresh API stand-in on 8090; after it, the stand-in stopped. */
    public static final class StandIn extends ExternalResource {
        private ApiServer server;

        @Override
        protected void before() throws Exception {
            // The singletons are dropped before the server starts, so no instance from the
            // previous test talks to it.
            resetSingletons();
            server = ApiServer.start(8090);
        }

        @Override
        protected void after() {
            // Runs even when the test fails, so port 8090 is free for the next test.
            server.stop();
        }
    }
}
