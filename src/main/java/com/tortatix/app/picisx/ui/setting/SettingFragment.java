/*
 * Backs the settings screen: three toggle switches, the cache size, the update status and a login
 * or logout entry, with every row's tap handled in one onClick. onCreateView injects the views,
 * fixes the shared-prefs directory and fetches the FeatureSwitches and UserSession singletons
 * before initViews loads stored values into the toggles and refreshes the three text rows. Toggle
 * changes stay in fields until onStop writes them to FeatureSwitches. Cache clearing and logout
 * share one dialog field, and both post RxBus events; onEvent turns tag 10 and 11 events into the
 * account text.
 */
package com.tortatix.app.picisx.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetro.widget.ToastHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.brimemex.upgrade.UpgradeManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.app.picisx.core.ViewHolder;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.image.FrescoImageLoader;
import com.tortatix.app.picisx.core.lifecycle.TopBarFragment;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.core.util.FeatureSwitches;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.ui.usercenter.login.LoginDialogFragment;
import com.tortatix.app.picisx.ui.usercenter.login.LoginManager;
import com.tortatix.customview.CustomDialogFragment;
import com.tortatix.customview.util.FileUtils;
import com.tortatix.customview.util.ViewInject;
import com.tortatix.customview.util.ViewInjector;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Extends TopBarFragment, from which the toaster, loading indicator, top bar callback and event
 * delivery used below (initToaster, showLoading, onTopBarReady, onEvent) come.
 */
public class SettingFragment extends TopBarFragment implements View.OnClickListener {

    /**
     * Shared-preference file names that computeCacheSizeMb leaves out of the size; names beginning
     * with "umeng" are left out by the filter too.
     */
    private static final List<String> PROTECTED_PREF_FILES =
            Arrays.asList("cache_upgrade_info.xml", "dirty.xml", "openSdk.pref.xml");
    /**
     * Static and assigned in onCreateView, so computeCacheSizeMb needs a created view first; it
     * ends with a slash so file names can be appended directly.
     */
    private static String sharedPrefsDir;

    @ViewInject(id = R.id.setting_browse_first_layout)
    private LinearLayout browseFirstLayout;
    @ViewInject(id = R.id.setting_browse_first_switch)
    private ImageView browseFirstSwitch;
    @ViewInject(id = R.id.setting_browse_second_layout)
    private LinearLayout browseSecondLayout;
    @ViewInject(id = R.id.setting_browse_second_switch)
    private ImageView browseSecondSwitch;
    @ViewInject(id = R.id.setting_message_layout)
    private LinearLayout messageLayout;
    @ViewInject(id = R.id.setting_message_switch)
    private ImageView messageSwitch;
    @ViewInject(id = R.id.setting_software_clear_cache_layout)
    private LinearLayout clearCacheLayout;
    @ViewInject(id = R.id.cache_size)
    private TextView cacheSizeText;
    @ViewInject(id = R.id.setting_software_version_layout)
    private LinearLayout versionLayout;
    @ViewInject(id = R.id.software_version)
    private TextView versionText;
    @ViewInject(id = R.id.account)
    private TextView accountText;

    private UserSession loginStore;
    /**
     * Supplies the message flag at start and receives all three toggle values in onStop.
     */
    private FeatureSwitches settings;
    /**
     * Working copies of the three toggles; a tap flips only the field and its switch image, and
     * nothing is written until onStop.
     */
    private boolean browseFirstEnabled, browseSecondEnabled, messageEnabled;
    /**
     * Holds whichever dialog was built last, clear-cache or logout, so the confirm listeners,
     * clearCache and onStop can reach it.
     */
    private CustomDialogFragment dialog;
    /**
     * Set once the success dialog has closed; from then on a tap on the cache row shows the
     * no-cache toast instead of the dialog, whatever the size.
     */
    private boolean cacheCleared = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The toaster is set up before anything that can call showToast.
        super.initToaster();
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Fills the @ViewInject fields from the inflated layout; every field use below depends on
        // this having run.
        ViewInjector.injectViews(this, view);
        // Assigned before initViews because refreshCacheSize reads it.
        sharedPrefsDir = "/data/data/" + getActivity().getPackageName() + "/shared_prefs/";
        settings = FeatureSwitches.getInstance(getActivity());
        loginStore = UserSession.getInstance(getActivity());
        initViews();
        return view;
    }

    private void initViews() {
        initLoadingDialog();
        browseFirstLayout.setOnClickListener(this);
        browseSecondLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        accountText.setOnClickListener(this);

        // The two browse toggles start from AppPreferences, while the message toggle starts from
        // FeatureSwitches.
        browseFirstEnabled = AppPreferences.getInstance(getActivity()).isLoadMoreAuto();
        browseSecondEnabled = AppPreferences.getInstance(getActivity()).isLoadGifAuto();
        messageEnabled = settings.isReceiveMessageEnabled();


        // A selected switch image means the option is on.
        browseFirstSwitch.setSelected(browseFirstEnabled);
        browseSecondSwitch.setSelected(browseSecondEnabled);
        messageSwitch.setSelected(messageEnabled);
        refreshCacheSize();
        refreshVersionText();
        refreshAccountText();
    }

    private void refreshCacheSize() {
        // The size is computed on an io thread and the text set on the main thread, so the disk
        // walk does not block the UI; 3.456 MB, for example, shows as "3.46M".
        Observable.just(true)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<Boolean, Float>() {
                    @Override
                    public Float call(Boolean aBoolean) {
                        return computeCacheSizeMb();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Float>() {
                    @Override
                    public void call(Float cacheSize) {
                        cacheSizeText.setText(String.format("%.2fM", cacheSize));
                    }
                });
    }

    /**
     * 计算缓存大小
     */
    private float computeCacheSizeMb() {
        // Starts from the Fresco disk cache directory, then adds each shared-preference file that
        // passes the filter.
        float cacheSize = FileUtils.getSizeInMb(new File(FrescoImageLoader.cacheDirectory));
        String[] prefFiles = new File(sharedPrefsDir).list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return !name.startsWith("umeng") && !PROTECTED_PREF_FILES.contains(name);
            }
        });
        // list returns null when the directory is missing or unreadable, so the loop is skipped
        // and only the image cache counts.
        if (prefFiles != null) for (String fileName : prefFiles) {
            cacheSize += FileUtils.getSizeInMb(new File(sharedPrefsDir + fileName));
        }
        return cacheSize;
    }

    private void refreshVersionText() {
        // The stored state is written by upgradeListener after a check; a code matching none of
        // the three states leaves the version text unchanged.
        int updateState = AppPreferences.getInstance(getActivity()).getCheckUpdateState();
        if (updateState == UpgradeManager.CheckUpdateState.NeedUpdate.typeCode) {
            versionText.setText(getString(R.string.setting_new_software_version));
            versionText.setTextColor(getResources().getColor(R.color.red));
        } else if (updateState == UpgradeManager.CheckUpdateState.NotNeedUpadte.typeCode) {
            versionText.setText(getString(R.string.setting_software_version_latest));
            versionText.setTextColor(getResources().getColor(R.color.second_text));
        } else if (updateState == UpgradeManager.CheckUpdateState.UpdateError.typeCode) {
            String latestVersion = AppPreferences.getInstance(getActivity()).getLatestVersionName();
            // After a failed check, the last stored latest version name decides: stored "2.1"
            // against installed "2.0" gives the red new-version text, while an empty or equal name
            // gives the latest-version text.
            if ( !TextUtils.isEmpty(latestVersion) && !latestVersion.equals(getAppVersion(getActivity())) ) {
                versionText.setText(getString(R.string.setting_new_software_version));
                versionText.setTextColor(getResources().getColor(R.color.red));
            } else {
                versionText.setText(getString(R.string.setting_software_version_latest));
                versionText.setTextColor(getResources().getColor(R.color.second_text));
            }
        }
    }

    private void refreshAccountText() {
        if (loginStore.isLoggedIn()) {
            accountText.setText(getString(R.string.setting_logout));
        } else {
            accountText.setText(getString(R.string.setting_login));
        }
    }

    @Override
    public void onClick(View v) {
        // The six rows share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.setting_browse_first_layout:
                browseFirstEnabled = !browseFirstEnabled;
                browseFirstSwitch.setSelected(browseFirstEnabled);
                break;
            case R.id.setting_browse_second_layout:
                browseSecondEnabled = !browseSecondEnabled;
                browseSecondSwitch.setSelected(browseSecondEnabled);
                break;
            case R.id.setting_message_layout:
                messageEnabled = !messageEnabled;
                messageSwitch.setSelected(messageEnabled);
                break;
            case R.id.setting_software_clear_cache_layout:
                // A size under 0.005 MB prints as "0.00M", so it counts as no cache; the size is
                // computed directly here, not through refreshCacheSize.
                if ( Math.abs(computeCacheSizeMb()) < 0.005 || cacheCleared) {
                    showToast(getString(R.string.setting_no_cache));
                } else {
                    showClearCacheDialog();
                }
                break;
            case R.id.setting_software_version_layout:
                // The loading indicator stays up until one of upgradeListener's callbacks calls
                // hideLoading.
                showLoading(getString(R.string.check_updating), false);
                // The listener is set before each check so the result comes back to this fragment.
                UpgradeManager.getInstance(getActivity()).setCheckListener(upgradeListener);
                UpgradeManager.getInstance(getActivity()).checkForUpdate();
                break;
            case R.id.account:
                if (loginStore.isLoggedIn()) {
                    showLogoutDialog();
                } else {
                    // When no one is logged in, the tap opens the login dialog instead of the
                    // logout confirmation.
                    LoginDialogFragment fragment = new LoginDialogFragment();
                    fragment.show(getActivity().getSupportFragmentManager(), "LoginDialog");
                }
                break;
        }
    }

    private void showClearCacheDialog() {
        // Confirming hides both buttons, so neither can be pressed again while clearCache runs.
        dialog = new CustomDialogFragment.Builder(getActivity())
                .setContentLayout(R.layout.dialog_clear_cache)
                .setNegativeButton(getActivity().getString(R.string.cancel), null)
                .setPositiveButton(getActivity().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The listener's own dialog parameter shadows the field, so the fragment's
                        // dialog is named explicitly.
                        SettingFragment.this.dialog.setPositiveButtonVisibility(View.INVISIBLE);
                        SettingFragment.this.dialog.setNegativeButtonVisibility(View.INVISIBLE);
                        clearCache();
                    }
                })
                .setCancelable(true)
                .create();
        dialog.show(getFragmentManager(), "ClearCacheDialog");
    }

    private void clearCache() {
        // The same dialog shows the clearing layout now, the success layout next, and is then
        // dismissed.
        dialog.replaceContent(R.layout.dialog_clearing_cache);
        // Taken before the clearing steps so remainingDelay can subtract the time they take.
        final long startTime = System.currentTimeMillis();
        // Image state, Fresco's caches and the cache directory on disk are all cleared on the
        // current thread.
        CacheManager.getInstance(getActivity()).clearImageState();
        Fresco.getImagePipeline().clearCaches();
        FileUtils.deleteDirectory(FrescoImageLoader.cacheDirectory);
        // The emitted value is unused; the delay pads the clearing time up to CLEAR_CACHE_DELAY_MS
        // before the success layout and the cache-cleared event.
        Observable.just(1000)
                .delay(remainingDelay(startTime, System.currentTimeMillis()), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        SettingFragment.this.showClearSuccessDialog();
                        // 发布清除了缓存的事件
                        RxBus.getInstance().post(new TaggedPair(19));
                    }
                });
    }

    private void showClearSuccessDialog() {
        // The success layout stays for one second, then the dialog is dismissed, and 300 ms later
        // the size text reads "0.00M" and cacheCleared is set.
        dialog.replaceContent(R.layout.dialog_clear_cache_success);
        Observable.just(1000)
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        dialog.dismiss();
                        Observable.just(1000).delay(300, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer integer) {
                                        cacheCleared = true;
                                        cacheSizeText.setText("0.00M");
                                    }
                                });
                    }
                });
    }

    /**
     * Returns what is left of CLEAR_CACHE_DELAY_MS: start 0 and now 500 gives 1500, while 2000 ms
     * or more elapsed gives 0.
     */
    private int remainingDelay(long startTime, long nowTime) {
        if (nowTime - startTime < CLEAR_CACHE_DELAY_MS) {
            return (int)(CLEAR_CACHE_DELAY_MS - (nowTime - startTime));
        }
        return 0;
    }

    /**
     * 显示退出登录确认对话框
     */
    private void showLogoutDialog() {

        // Final so the confirm listener can capture it.
        final SHARE_MEDIA platform;
        // Login types 1, 2 and 3 map to WEIXIN, SINA and QQ. Any other type leaves platform null,
        // and LoginManager.logout ignores that null on confirm.
        switch (UserSession.getInstance(getActivity()).getUser().loginType) {
            case 1:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case 2:
                platform = SHARE_MEDIA.SINA;
                break;
            case 3:
                platform = SHARE_MEDIA.QQ;
                break;
            default:
                platform = null;
                break;
        }

        // LoginManager gets the activity before the confirm listener can call its logout.
        LoginManager.getInstance().init(getActivity());

        // Replaces the dialog field, so onStop dismisses this dialog if it is still open.
        dialog = new CustomDialogFragment.Builder(getActivity())
                .setContentLayout(R.layout.dialog_logout)
                .setNegativeButton(getActivity().getString(R.string.cancel), null)
                .setPositiveButton(getActivity().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                        // The session is cleared first, then tag 11 is posted; onEvent turns the
                        // account text back to "login". After that, the dialog is dismissed and
                        // LoginManager.logout runs with the captured platform.
                        UserSession.getInstance(getActivity()).logout();
                        // 发布注销事件
                        RxBus.getInstance().post(new TaggedPair(11));
                        SettingFragment.this.dialog.dismiss();
                        LoginManager.getInstance().logout(getActivity(), platform);
                    }
                })
                .setCancelable(true)
                .create();

        dialog.show(getFragmentManager(), "LogoutDialog");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null until a dialog has been built; dismissQuietly closes any open one when the screen
        // stops.
        if (dialog != null) {
            dialog.dismissQuietly();
        }
        // 保存设置
        settings.setLoadMoreAuto(browseFirstEnabled);
        settings.setLoadGifAuto(browseSecondEnabled);
        settings.setReceiveMessage(messageEnabled);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A check still running must not call back into this fragment once it is gone.
        UpgradeManager.getInstance(getActivity()).setCheckListener(null);
    }

    @Override
    protected void onTopBarReady(ViewHolder viewHolder) {
        viewHolder.title.setText(R.string.setting);
        // The settings top bar shows only its title; the cover view is hidden.
        viewHolder.cover.setVisibility(View.GONE);
    }

    // 检查版本更新监听器
    private UpgradeManager.CheckListener upgradeListener = new UpgradeManager.CheckListener() {
        @Override
        public void onNewVersionFound(String versionName) {
            hideLoading();
            // The version name is stored so that, after a later failed check, refreshVersionText
            // can compare it with the installed version.
            AppPreferences.getInstance(SettingFragment.this.getActivity()).setLatestVersionName(versionName);
            AppPreferences.getInstance(SettingFragment.this.getActivity()).setCheckUpdateState(
                    UpgradeManager.CheckUpdateState.NeedUpdate.typeCode);
            refreshVersionText();
        }

        @Override
        public void onNoNewVersion() {
            hideLoading();
            ToastHelper.getInstance(getActivity())
                    .show(getString(R.string.latest_version), false, false);
            AppPreferences.getInstance(SettingFragment.this.getActivity()).setCheckUpdateState(
                    UpgradeManager.CheckUpdateState.NotNeedUpadte.typeCode);
            refreshVersionText();
        }

        @Override
        public void onCheckError(UpgradeManager.CheckErrorCode errorCode) {
            hideLoading();
            AppPreferences.getInstance(SettingFragment.this.getActivity()).setCheckUpdateState(
                    UpgradeManager.CheckUpdateState.UpdateError.typeCode);
            String error;
            // Only the two network codes get their own message; any other code gets the generic
            // update-failed text.
            switch (errorCode) {
                case NETWORK_ERROR:
                    error = getString(R.string.network_connection_failed);
                    break;
                case NETWORK_UNAVAILABLE:
                    error = getString(R.string.no_available_net);
                    break;
                default:
                    error = getString(R.string.update_failed);
                    break;
            }
            ToastHelper.getInstance(getActivity()).show(error, false, false);
        }
    };

    @Override
    protected void onEvent(Object event) {
        // Every event is cast to TaggedPair; tags other than 10 and 11 leave the view unchanged.
        TaggedPair pair = (TaggedPair)event;
        int tag = pair.getTag();
        switch (tag) {
            case 10:
                // Tag 10 sets the row to the logout label; tag 11, which the logout dialog posts,
                // sets it back to the login label.
                accountText.setText(getActivity().getString(R.string.setting_logout));
                break;
            case 11:
                accountText.setText(getActivity().getString(R.string.setting_login));
                break;
        }
    }

    /**
     * Reads versionName of the installed package, returning "" if the package lookup throws.
     */
    private String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Shortest time in milliseconds the clearing layout stays on screen, enforced through
     * remainingDelay.
     */
    public static final int CLEAR_CACHE_DELAY_MS = 2000;
}
