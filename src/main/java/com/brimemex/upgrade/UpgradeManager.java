/*
 * Wraps an external upgrade helper in an app-wide singleton. The constructor initialises the
 * helper with this package's name, the installed version code, the app id and key and the check
 * api domain, then installs two handlers. checkForUpdate, startUpdate and cancelUpdate forward to
 * the helper. Check results go to a weakly held CheckListener, and a found version also launches
 * UpgradeDialogActivity with the flag that shouldForceUpdate computes. Download events go to a
 * weakly held DownloadListener, which the dialog activity registers, while requestExit forwards to
 * an ExitListener the app sets.
 */
package com.brimemex.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.syvetro.util.StringUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralterix.UpgradeHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class UpgradeManager {

    private static final String TAG = UpgradeManager.class.getSimpleName();
    private Context context;
    private static volatile UpgradeManager instance;
    private ExitListener exitListener;
    /**
     * Because these references are weak, each caller must keep its own reference; once a listener
     * is collected, its callbacks are silently dropped.
     */
    private WeakReference<CheckListener> checkListener;
    private WeakReference<DownloadListener> downloadListener;

    /**
     * getInstance stores only the application context, and the first call creates the instance
     * that every later call returns.
     */
    public static synchronized UpgradeManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeManager(context.getApplicationContext());
        }
        return instance;
    }

    public UpgradeManager(Context context) {
        this.context = context;
        upgradeHelper = UpgradeHelper.getInstance(this.context);
        upgradeHelper.setDebugMode(true);
        // The helper is initialised with the installed version code before its handlers are set;
        // both handlers call back into this manager.
        upgradeHelper.init(this.context.getPackageName(), getLocalVersionCode(), APP_ID, APP_KEY);
        // The check api host is a setting (string resource upgrade_api_domain), not the library's built-in placeholder.
        upgradeHelper.setAppCheckUpgradeApiDomain(this.context.getString(R.string.upgrade_api_domain));
        upgradeHelper.setCheckNewVersionUpdateListener(new CheckVersionHandler());
        upgradeHelper.setFileDownloadListener(new FileDownloadHandler());

    }

    public void checkForUpdate() {
        upgradeHelper.checkIfNewVersionUpdate();
        Log.e(TAG, "checkIfNewVersionUpdate");
    }

    public void startUpdate() {
        upgradeHelper.tryUpdateApk();
        Log.e(TAG, "tryUpdateApk");
    }

    public void cancelUpdate() {
        upgradeHelper.cancelDownload();
        Log.e(TAG, "cancelDownload");
    }

    /**
     * 是否强制更新
     */
    private boolean shouldForceUpdate(boolean isForceUpdate, String extraJson) {
        // A true flag from the server always wins; otherwise the extra JSON can force the update.
        // For example, minCode 12 forces an installed 10, and badCode "8,10" forces 10 by exact
        // string match on each entry. An entry such as " 10" with a space doesn't match, and JSON
        // that can't be parsed leaves the update optional.
        boolean forceUpdate = isForceUpdate;
        if (!isForceUpdate && !TextUtils.isEmpty(extraJson)) {
            Upgrade upgrade = fromJson(extraJson, new TypeToken<Upgrade>() {
            }.getType());
            if (upgrade != null) {
                int minCode = upgrade.getMinCode();
                String badCode = upgrade.getBadCode();
                // This is 0 when the package lookup fails, so any positive minCode then forces the
                // update.
                int currentCode = getVersionCode();
                if (currentCode < minCode) {
                    forceUpdate = true;
                } else if (!TextUtils.isEmpty(badCode)) {
                    String[] deprecatedVersions = badCode.split(",");
                    for (String code : deprecatedVersions) {
                        if (String.valueOf(currentCode).equals(code)) {
                            forceUpdate = true;
                            break;
                        }
                    }
                }
            }
        }
        return forceUpdate;
    }

    public interface CheckListener {

        void onNewVersionFound(String versionName);

        void onNoNewVersion();

        void onCheckError(CheckErrorCode error);
    }

    public interface DownloadListener {
        void onDownloadComplete();

        void onDownloadProgress(int total, int progress);

        void onDownloadError();
    }

    public void setCheckListener(CheckListener listener) {
        // Replaces any earlier listener; passing null clears it, because get() then returns null.
        checkListener = new WeakReference<>(listener);
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = new WeakReference<>(listener);
    }

    private class CheckVersionHandler implements UpgradeHelper.OnCheckNewVersionUpdateListener {
        @Override
        public void findNewVersionUpdate(String versionName, String description, boolean isForceUpdate, String extraJson) {
            // The listener is told first, and the dialog activity is then started whether or not a
            // listener is registered.
            if (checkListener != null) {
                CheckListener listener = checkListener.get();
                if (listener != null) {
                    listener.onNewVersionFound(versionName);
                }
            }
            boolean forceUpdate = shouldForceUpdate(isForceUpdate, extraJson);
            // This is started from the application context, which is why createIntent adds
            // FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(UpgradeDialogActivity.createIntent(context, versionName, description, forceUpdate));
            Log.e(TAG, "findNewVersionUpdate:" + versionName + "-" + description + "-" + forceUpdate + "-" + extraJson);
        }

        @Override
        public void notFindNewVersionUpdate(String extraData) {
            if (checkListener != null) {
                CheckListener listener = checkListener.get();
                if (listener != null) {
                    listener.onNoNewVersion();
                }
            }
            Log.e(TAG, "notFindNewVersionUpdate:" + extraData);
        }

        @Override
        public void checkNewVersionError(int code, String message) {
            if (checkListener != null) {
                CheckListener listener = checkListener.get();
                if (listener != null) {
                    // Helper codes 1000 and 3000 map to the two network cases, and every other
                    // code reports OTHER_ERROR.
                    CheckErrorCode errorCode = CheckErrorCode.OTHER_ERROR;
                    switch (code) {
                        case 1000:
                            errorCode = CheckErrorCode.NETWORK_ERROR;
                            break;
                        case 3000:
                            errorCode = CheckErrorCode.NETWORK_UNAVAILABLE;
                            break;
                        default:
                            break;
                    }
                    listener.onCheckError(errorCode);
                }
            }
            Log.e(TAG, "checkNewVersionError:" + code + "-" + message);
        }
    }

    private class FileDownloadHandler implements UpgradeHelper.OnFileDownloadListener {
        @Override
        public void onFileDownloaded(String path, boolean isForceUpdate) {
            // The path and force flag are only logged; the listener is called with no arguments.
            Log.e(TAG, "onFileDownloaded:" + isForceUpdate + "-" + path);
            if (downloadListener != null) {
                DownloadListener listener = downloadListener.get();
                if (listener != null) {
                    listener.onDownloadComplete();
                }
            }
        }

        @Override
        public void onDownloadProgress(int total, int progress) {
            Log.e(TAG, "onDownloadProgress:" + total + "-" + progress);
            if (downloadListener != null) {
                DownloadListener listener = downloadListener.get();
                if (listener != null) {
                    listener.onDownloadProgress(total, progress);
                }
            }
        }

        @Override
        public void downloadError(boolean isForceUpdate, boolean isPatchUpdate) {
            Log.e(TAG, "onDownloadError:" + isForceUpdate + "-" + isPatchUpdate);
            if (downloadListener != null) {
                DownloadListener listener = downloadListener.get();
                if (listener != null) {
                    listener.onDownloadError();
                }
            }
        }

        @Override
        public void downloadCancel(boolean isForceUpdate, boolean isPatchUpdate) {
            // Cancellation reaches no listener; the dialog's stop button dismisses its own
            // progress dialog instead.
            Log.e(TAG, "downloadCancel:" + isForceUpdate + "-" + isPatchUpdate);
        }
    }

    private int getLocalVersionCode() {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 0 if the lookup throws, so the helper is then initialised with version code 0.
        return versionCode;
    }

    public void requestExit() {
        // Nothing happens until setExitListener is called; unlike the other listeners, this one is
        // held strongly.
        if (exitListener != null) {
            exitListener.onExit();
        }
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public interface ExitListener {

        public void onExit();
    }

    public enum CheckUpdateState {
        NeedUpdate(0),
        NotNeedUpadte(1),
        UpdateError(2);
        public int typeCode;

        /**
         * Each constant keeps the fixed typeCode given in its declaration.
         */
        CheckUpdateState(int typeCode) {
            this.typeCode = typeCode;
        }
    }

    public enum CheckErrorCode {
        NETWORK_ERROR,
        NETWORK_UNAVAILABLE,
        OTHER_ERROR
    }

    public static <T> T fromJson(String json, Type type) {
        T parsedObject = null;
        // The result is null when StringUtils.isEmpty accepts the input or parsing throws, so
        // callers must check for null, as shouldForceUpdate does.
        if (!StringUtils.isEmpty(json)) {
            try {
                // Gson here skips every field without @Expose, which is why both Upgrade fields
                // carry it.
                parsedObject = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, type);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return parsedObject;
    }

    public int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.
                    getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Stays 0 when the package isn't found.
        return versionCode;
    }

    /**
     * Passed with APP_ID to the helper's init in the constructor.
     */
    private static final String APP_KEY = "YOUR_UPGRADE_APP_KEY";

    /**
     * Set in the constructor; every public method relies on it being set.
     */
    private UpgradeHelper upgradeHelper;

    private static final int APP_ID = 1005;

}
