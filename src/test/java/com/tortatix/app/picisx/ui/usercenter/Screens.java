/*
 * Static helpers the account tests share. nextScreen and openNext follow the activities the app
 * starts by polling Robolectric's record of started intents. toast reads the latest toast after
 * letting the main looper run. phoneUser and serverUser set up and read back the logged-in user
 * through UserSession and ApiClient. Tests call phoneUser before building a screen, so that screen
 * already sees a logged-in session.
 */
package com.tortatix.app.picisx.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: following the screens the app opens, toasts, the phone user. */
public final class Screens {
    /**
     * Private, so the class is used only through its static methods.
     */
    private Screens() {
    }

    /** Waits for the next screen the app starts (the contacts permission request aside). */
    public static Intent nextScreen() throws InterruptedException {
        // An AtomicReference, because the lambda below cannot assign a local variable.
        AtomicReference<Intent> next = new AtomicReference<>();
        // Each poll takes the next recorded intent off Robolectric's list. One without a component
        // is dropped, not kept, and polling goes on.
        TestSupport.waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                next.set(intent);
            }
            return next.get() != null;
        });
        // Null when the wait ends with no screen started; aRegisteredNumberIsRefused depends on
        // that.
        return next.get();
    }

    /** Opens the next screen the app starts, as Android would. */
    public static Activity openNext() throws Exception {
        Intent intent = nextScreen();
        // Builds whatever Activity class the intent names and passes the intent in, so its extras
        // reach the screen; setup runs it through create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    public static String toast() {
        // Runs pending main-thread work first, so a toast posted from a callback is shown before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String text = AppStart.toastText(ShadowToast.getLatestToast());
        return text == null ? null : text.trim();
    }

    /** Logs in as the phone login leaves the session: login type 4. */
    public static User phoneUser(String mobile, String password) throws InterruptedException {
        User user = TestSupport.login(mobile, password);
        // Set after login and before saving, so the session holds 4 whatever login type the reply
        // carried.
        user.loginType = 4;
        UserSession.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        return user;
    }

    /** The logged-in user as the server's usr/info answers it. */
    public static User serverUser() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<User> user = new AtomicReference<>();
        // The anonymous TypeToken keeps the generic type ApiResult<User> for parsing. Only
        // onSuccess is given, so a failed request leaves the reference empty and the method
        // returns null once the wait ends.
        ApiClient.getInstance(context).request(null, "usr/info", new FormEncodingBuilder().build(),
                new TypeToken<ApiResult<User>>() {
                }, new ResultListener<User>() {
                    @Override
                    public void onSuccess(User result) {
                        user.set(result);
                    }
                });
        TestSupport.waitFor(() -> user.get() != null);
        return user.get();
    }
}
