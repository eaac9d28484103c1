/*
 * Splash screen that finishes at once for an exit intent and otherwise runs the startup work: it
 * sets the analytics channel, injects views and, for a logged-in user, requests the new reply
 * count. It then runs LoadingActivityMapper on an I/O thread and hands the result to
 * LoadingActivityConsumer on the main thread. onSignatureChecked, reached through
 * callOnSignatureChecked, opens HomeActivity after at least one second on screen or shows an error
 * and restarts the app. createIntent builds the exit intent.
 */
package com.tortatix.app.picisx.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.core.lifecycle.PicIsXApplication;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.core.util.FeatureSwitches;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.model.NewMessageCount;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;
import com.tortatix.app.picisx.util.ChannelUtils;
import com.tortatix.customview.util.SignatureChecker;
import com.tortatix.customview.util.ViewInject;
import com.tortatix.customview.util.ViewInjector;

import java.util.Timer;
import java.util.TimerTask;

@ViewInject(id = R.layout.activity_loading)
public class LoadingActivity extends BaseActivity {
    private static final String EXIT_ACTION = "exit";
    private static final int SPLASH_MIN_MS = 1000;
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exit intent finishes the activity and skips all startup work.
        boolean handled = handleExitIntent(getIntent());

        if (!handled) {
            // Initialise the Umeng Analytics channel
            com.umeng.analytics.AnalyticsConfig.setChannel(ChannelUtils.getChannelOrDefault(this, "examplevendor"));
            // Apply the view injection for this activity
            ViewInjector.injectActivity(this, this);

            // Recorded before the requests start, so goToHome measures the whole splash time.
            startTime = System.currentTimeMillis();
            com.squareup.okhttp.RequestBody emptyBody = new com.squareup.okhttp.FormEncodingBuilder().build();
            if (UserSession.getInstance(getApplicationContext()).isLoggedIn()) {
                ApiClient.getInstance(this).request(this, "usr/new_replies_num", emptyBody,
                        new com.google.gson.reflect.TypeToken<ApiResult<NewMessageCount>>() {
                        }, new ResultListener<NewMessageCount>() {
                            @Override
                            public boolean onFailure(int code, String message) {
                                return true;
                            }

                            @Override
                            public void onSuccess(NewMessageCount result) {
                                int newMessageCount = result.num;
                                // Stored so HomeActivity.onResume can show it on the menu's notify
                                // icon.
                                AppPreferences.getInstance(LoadingActivity.this).setNewMessageCount(newMessageCount);
                            }
                        });
            }

            loadStartupData();
        }
    }

    private void goToHome() {
        long endTime = System.currentTimeMillis();
        final long consumed = endTime - startTime;
        // If startup took 300 ms, the launch waits another 700 ms; at 1000 ms or more HomeActivity
        // starts at once.
        if (consumed < SPLASH_MIN_MS) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread; this check skips the launch
                    // when the activity was closed during the wait.
                    if (!isFinishing()) {
                        resetFeatureSwitches();
                        startActivity(HomeActivity.createIntent(LoadingActivity.this));
                    }
                }
            }, SPLASH_MIN_MS - consumed);
        } else {
            startActivity(HomeActivity.createIntent(this));
        }
    }

    private void resetFeatureSwitches() {
        FeatureSwitches.autoPlayed = false;
        FeatureSwitches.forceEnabled = false;
    }

    static Boolean checkSignature(LoadingActivity activity) {
        return SignatureChecker.isSignatureInvalid(activity);
    }

    private void loadStartupData() {
        // subscribeOn moves the map step onto an I/O thread wherever it appears in the chain, and
        // observeOn delivers the result to the consumer on the main thread.
        rx.Observable.just(this)
                .map(LoadingActivityMapper.getInstance())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(LoadingActivityConsumer.create(this));
    }

    private void onSignatureChecked(Boolean wrongSignature) {
        if (wrongSignature) {
            showToast(getString(R.string.signature_error));
            PicIsXApplication.restartApp(getApplicationContext());
        } else {
            goToHome();
        }
    }

    public static Intent createIntent(Context context) {
        Intent exitIntent = new Intent(context, LoadingActivity.class);
        exitIntent.setAction(EXIT_ACTION);
        // CLEAR_TOP removes activities above an existing LoadingActivity in the task. The intent
        // then arrives through onCreate or onNewIntent, and both finish on the exit action.
        exitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return exitIntent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleExitIntent(intent);
    }

    private boolean handleExitIntent(Intent intent) {
        boolean handled = false;
        // A null intent counts as not handled.
        if (intent != null && EXIT_ACTION.equals(intent.getAction())) {
            finish();
            handled = true;
        }
        return handled;
    }

    static void callOnSignatureChecked(LoadingActivity activity, Boolean wrongSignature) {
        activity.onSignatureChecked(wrongSignature);
    }
}
