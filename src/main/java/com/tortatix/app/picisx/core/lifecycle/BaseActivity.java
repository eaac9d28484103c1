/*
 * Base for the app's activities. On creation it prepares the shared toaster and loading dialog,
 * sets up the status bar, runs the once-per-process upgrade check and subscribes to the event bus;
 * on destruction it unsubscribes and calls ApiClient.cancelAll. upgradeListener stores the upgrade
 * result in AppPreferences. updateStatusBarAlpha moves the status bar colour from orange toward
 * black_alpha_40, using the start values and deltas computed once in initStatusBarColors. Each
 * resume and pause is reported to MobclickAgent.
 */
package com.tortatix.app.picisx.core.lifecycle;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.brimemex.upgrade.UpgradeManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.core.LoadListener;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.ui.home.LoadingActivity;
import com.tortatix.customview.ui.LoadingDialog;
import com.tortatix.customview.util.DeviceUtils;
import com.tortatix.customview.util.Toaster;

import rx.Subscription;

public class BaseActivity extends AppCompatActivity implements LoadListener {
    protected Toaster toaster;
    protected LoadingDialog loadingDialog;
    private SystemBarTintManager statusBarTint;
    private Subscription busSubscription;
    /**
     * Channels of the orange start colour, each in 0–255.
     */
    private int startAlpha, startRed, startGreen, startBlue;
    /**
     * Target minus start for each channel, so a delta may be negative.
     */
    private int alphaDelta, redDelta, greenDelta, blueDelta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = LoadingDialog.getInstance();
        toaster = Toaster.getInstance(this);
        setupStatusBar();
        initStatusBarColors();

        // The static flag is shared by every activity, so only the first non-LoadingActivity
        // created in the process starts the check; restartApp clears the flag.
        if (!PicIsXApplication.upgradeChecked && !(BaseActivity.this instanceof LoadingActivity)) {
            // The listener is set before checkForUpdate so that it is in place to receive the
            // result.
            UpgradeManager.getInstance(getApplicationContext()).setCheckListener(upgradeListener);
            UpgradeManager.getInstance(getApplicationContext()).checkForUpdate();
            // 本次打开应用已经检查过升级信息（成功与否都标记已检查过）
            PicIsXApplication.upgradeChecked = true;
        }
        // Bus events reach onEvent from creation until destruction.
        busSubscription = RxBus.getInstance().asObservable().subscribe(this::onEvent);
    }

    /**
     * Receives every bus event while the activity exists. Does nothing by default.
     */
    public void onEvent(Object event) {
    }

    public void showToast(String text) {
        toaster.show(text);
    }

    /**
     * False once the activity is finishing.
     */
    public boolean isActive() {
        return !isFinishing();
    }

    UpgradeManager.CheckListener upgradeListener = new UpgradeManager.CheckListener() {
        @Override
        public void onNewVersionFound(String newVersionName) {
            // 检查到新版本信息，保存新版本名
            AppPreferences.getInstance(getApplicationContext())
                .setLatestVersionName(newVersionName);
            AppPreferences.getInstance(getApplicationContext())
                .setCheckUpdateState(UpgradeManager.CheckUpdateState.NeedUpdate.typeCode);
        }

        @Override
        public void onNoNewVersion() {
            // 没有检查到新版本信息
            AppPreferences.getInstance(getApplicationContext())
                .setCheckUpdateState(UpgradeManager.CheckUpdateState.NotNeedUpadte.typeCode);
        }

        @Override
        public void onCheckError(UpgradeManager.CheckErrorCode errorCode) {
            // 检查新版本出错
            AppPreferences.getInstance(getApplicationContext())
                .setCheckUpdateState(UpgradeManager.CheckUpdateState.UpdateError.typeCode);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends onEvent calls; until then the bus subscription holds this activity through the
        // method reference.
        busSubscription.unsubscribe();
        // Called on the destruction of every activity, not only the last one.
        ApiClient.getInstance(this).cancelAll();
    }

    @Override
    public void onErrorMessage(String errorMsg) {
        toaster.show(errorMsg);
    }

    @Override
    public void onErrorCode(int errorCode) {
        // errorCode is a string resource id; a value that names no string resource makes getString
        // throw Resources.NotFoundException.
        toaster.show(getString(errorCode));
    }

    @Override
    public void onComplete() {
        // Cancels a toast that is still showing once loading ends.
        toaster.cancel();
    }


    @TargetApi(19)
    private void setupStatusBar() {
        // Only API 19–20 gets the tint manager; Lollipop and later colour the status bar directly
        // through the window.
        if (DeviceUtils.isKitKat() && !DeviceUtils.isLollipop()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarTint = new SystemBarTintManager(this);
            statusBarTint.setStatusBarTintEnabled(true);
            statusBarTint.setStatusBarTintColor(getResources().getColor(R.color.orange));
        }
    }

    @TargetApi(19)
    public void updateStatusBarAlpha(float offset) {
        // 计算出statusBar新的颜色
        int newColor = Color.argb(startAlpha + (int) (alphaDelta * offset),
            startRed + (int) (redDelta * offset),
            startGreen + (int) (greenDelta * offset),
            startBlue + (int) (blueDelta * offset));

        // Example: a channel starting at 255 with delta -255 and offset 0.5 gives 255 +
        // (int)(-127.5) = 128; offset should stay within 0–1, or channels leave the 0–255 range.
        if (DeviceUtils.isLollipop()) {
            getWindow().setStatusBarColor(newColor);
        } else if (DeviceUtils.isKitKat()) {
            statusBarTint.setStatusBarTintColor(newColor);
        }
    }

    private void initStatusBarColors() {
        // Runs once in onCreate, before any updateStatusBarAlpha call can read these fields.
        int fromColor = getResources().getColor(R.color.orange);
        int toColor = getResources().getColor(R.color.black_alpha_40);

        //fromColor的四个属性值
        startAlpha = Color.alpha(fromColor);
        startRed = Color.red(fromColor);
        startGreen = Color.green(fromColor);
        startBlue = Color.blue(fromColor);

        //四个属性的变化量
        alphaDelta = Color.alpha(toColor) - Color.alpha(fromColor);
        redDelta = Color.red(toColor) - Color.red(fromColor);
        greenDelta = Color.green(toColor) - Color.green(fromColor);
        blueDelta = Color.blue(toColor) - Color.blue(fromColor);
    }

    public void showLoading(String message, boolean cancelable) {
        // The request is skipped once the activity is finishing.
        if (!isFinishing()) {
            if (cancelable) {
                loadingDialog.show(this, message, false);
            } else {
                loadingDialog.show(this, message);
            }
        }
    }

    public void hideLoading() {
        // loadingDialog is set in onCreate, so this check only matters for calls made before it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void setLoadingCancelable(boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.setBackKeyIgnored(cancelable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to MobclickAgent; onPause reports the matching pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
