/*
 * Sets up the process and restarts the app. onCreate configures logging, LeakCanary, the upgrade
 * exit hook, Fresco and the crash handler. restartApp clears the upgrade flag, then closes or
 * relaunches the app's tasks. The static upgradeChecked flag is shared with BaseActivity.
 */
package com.tortatix.app.picisx.core.lifecycle;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.brimemex.upgrade.UpgradeManager;
import com.facebook.common.logging.FLog;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.socialize.utils.Log;
import com.tortatix.app.picisx.core.image.FrescoImageLoader;
import com.tortatix.app.picisx.ui.home.HomeMenuController;
import com.tortatix.app.picisx.ui.home.LoadingActivity;
import com.tortatix.customview.util.DeviceUtils;
import com.tortatix.customview.util.SimpleCrashHandler;

public class PicIsXApplication extends Application {
    private RefWatcher refWatcher;
    /**
     * Read and set by BaseActivity.onCreate and cleared only by restartApp, so the next activity
     * created after a restart checks for updates again.
     */
    public static boolean upgradeChecked = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.LOG = false;
        refWatcher = LeakCanary.install(this);
        UpgradeManager.getInstance(this).setExitListener(UpgradeCallback.create(this));
        FrescoImageLoader.init(getApplicationContext(), FLog.ERROR);
        SimpleCrashHandler.INSTANCE.init();
    }


    final void restartAfterUpgrade() {
        // 重启应用
        restartApp(getApplicationContext());
    }

    @SuppressLint("NewApi")
    public static void restartApp(Context context) {
        upgradeChecked = false;
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // On Lollipop and later every app task is finished and removed; earlier versions only
        // start LoadingActivity.
        if (DeviceUtils.isLollipop()) {
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                task.finishAndRemoveTask();
            }
        } else {
            context.startActivity(LoadingActivity.createIntent(context));
        }
        // Releases the menu controller only when an instance already exists.
        if (HomeMenuController.peekInstance() != null) {
            HomeMenuController.peekInstance().release();
        }
    }

    public static RefWatcher getRefWatcher(Context context) {
        // Throws ClassCastException if the application is not a PicIsXApplication.
        PicIsXApplication application = (PicIsXApplication) context.getApplicationContext();
        return application.refWatcher;
    }
}
