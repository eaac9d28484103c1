/*
 * Drives an app self-update in three chained background steps: a version check against the server,
 * then reuse or download of the new APK, then an optional binary patch merge before installing.
 * checkIfNewVersionUpdate runs CheckIfNewVersionAvailableTask, which stores the returned
 * UpgradeInfo in shared preferences and in mUpgradeInfo and reports to the check listener.
 * tryUpdateApk, which only acts after a check has set mIsNewVersionAvailable, runs
 * JudgeIfDownloadTask, which either installs an already downloaded APK or starts DownloadFileTask,
 * which in patch mode hands off to PatchApkTask. The boolean flags are shared by all tasks and
 * keep one check and one download from being started twice. init must run first, since both entry
 * points read the package name and version it stores.
 */
package com.ralterix;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralterix.bean.StandardBaseResult;
import com.ralterix.bean.UpgradeInfo;
import com.ralterix.log.CrashHandler;
import com.ralterix.log.LogControl;
import com.ralterix.net.DownloadHandler;
import com.ralterix.net.DownloadParams;
import com.ralterix.net.Downloader;
import com.ralterix.utils.ApkUtils;
import com.ralterix.utils.OsVersionUtils;
import com.ralterix.utils.PatchUtils;
import com.ralterix.utils.SharedPreferencesUtils;
import com.ralterix.utils.SignUtils;
import com.tortatix.customview.util.NetworkUtils;

import java.io.File;

/**
 * (升级帮助类)
 */
public class UpgradeHelper {
	/**
	 * Installed version code from init, sent to the server as a string on each check.
	 */
	private int mCurrentVersion;
	/**
	 * Latest upgrade data, set only after a check returns a result or finds one cached;
	 * tryUpdateApk does nothing while it is null.
	 */
	private UpgradeInfo mUpgradeInfo;
	private String mUserId = "defaultUser";
	private String mPackageName;
	/**
	 * mIsOpenPatchUpdate selects patch or full APK download and is set per update attempt;
	 * mIsCancelDownloadAndInstall turns a failed download into a cancel report and blocks a
	 * pending install.
	 */
	private boolean mIsOpenPatchUpdate = false, mIsCheckingNewVersion = false, mIsDownloadingNewFile = false, mIsNewVersionAvailable = false, mIsCancelDownloadAndInstall = false;
	private static UpgradeHelper mInstance;
	private OnCheckNewVersionUpdateListener mCheckVersionListener;
	private OnFileDownloadListener mFileDownloadListener;
	private OnPatchApkListener mPatchApkListener;
	private Context mContext;
	
	static {
		// Runs when the class is first initialised, so a missing native library makes the first
		// use of UpgradeHelper fail with UnsatisfiedLinkError.
		System.loadLibrary("patcher");
	}

	private UpgradeHelper(Context context) {
		// Only the application context is kept, so the long-lived singleton does not hold on to
		// the caller's Activity.
		this.mContext = context.getApplicationContext();
	}

	/**
	 * Returns one shared instance; the context passed on later calls is ignored once the instance
	 * exists.
	 */
	public static UpgradeHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UpgradeHelper(context);
		}
		return mInstance;
	}

	/**
	 * The first step about upgrade is that you start the init method to init some the upgrade data
	 * @param packageName 包名
	 * @param versionCode 版本号
	 * @param appId 升级业务的AppId
	 * @param appKey 升级业务的AppKey
	 */
	public void init(String packageName, int versionCode, int appId, String appKey) {
		// Both checkIfNewVersionUpdate and tryUpdateApk first test that this package is installed,
		// so they log and return until init has set it.
		mPackageName = packageName;
		mCurrentVersion = versionCode;
		CrashHandler.getInstance().init(mContext);
		Downloader.getInstance(mContext).initAppBaseInfo(appId, appKey);
	}

	/**
	 * To set the user info with userId and userInfo
	 * @param userId 用户ID
	 * @param userInfo 用户信息
	 */
	public void setUserInfo(String userId, String userInfo) {
		// mUserId is sent with each version check, while userInfo is stored in the Downloader for
		// its requests.
		this.mUserId = userId;
		Downloader.getInstance(mContext).setUserInfo(userInfo);
	}
	
	/**
	 * To set a callback listener to listen is checking version success or fail
	 * @param listener
	 */
	public void setCheckNewVersionUpdateListener(OnCheckNewVersionUpdateListener listener) {
		// Null is ignored, so a listener once set cannot be cleared through this setter.
		if(listener != null) {
			this.mCheckVersionListener = listener;
		}
	}
	
	/**
	 * To set a callback listener to listen is download file success or fail
	 * @param listener
	 */
	public void setFileDownloadListener(OnFileDownloadListener listener) {
		if(listener != null) {
			this.mFileDownloadListener = listener;
		}
	}
	
	/**
	 * To set a callback listener to listen is merge patch file begin or end
	 * @param listener
	 */
	public void setPatchApkListener(OnPatchApkListener listener) {
		if(listener != null) {
			this.mPatchApkListener = listener;
		}
	}

	/**
	 * Passes "0", so this default check does not ask the server for patch update data.
	 */
	public void checkIfNewVersionUpdate() {
		checkIfNewVersionUpdate("0");
	}

	/**
	 * To checkout if what the version current client is new version
	 * @param isPatchUpdate if you want to have it support which patch update
	 */
	public void checkIfNewVersionUpdate(String isPatchUpdate) {
		// Does nothing beyond a log line unless the package is installed, and does nothing at all
		// without a check listener or while a check is still running.
		if (ApkUtils.isInstalled(mContext, mPackageName)) {
			if (mCheckVersionListener != null && !mIsCheckingNewVersion) {
				// executeOnExecutor exists only from Honeycomb on, so older systems fall back to
				// execute.
				if (OsVersionUtils.hasHoneycomb()) {
					new CheckIfNewVersionAvailableTask(String.valueOf(mUserId), String.valueOf(mCurrentVersion), isPatchUpdate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new CheckIfNewVersionAvailableTask(String.valueOf(mUserId), String.valueOf(mCurrentVersion), isPatchUpdate).execute(0);
				}
			}
		}
		else {
			LogControl.i("UpgradeHelper", Constants.getResString(mContext, "check_fail_not_installed"));
		}
	}

	/**
	 * Passes "0", so a full APK is downloaded even if the server offered a patch.
	 */
	public void tryUpdateApk() {
		tryUpdateApk("0");
	}

	/**
	 * Check whether the new apk already exists and install it, otherwise download it
	 * @param isPatchUpdate "1" to use the patch update when a patch url is available
	 */
	public void tryUpdateApk(String isPatchUpdate) {
		if (ApkUtils.isInstalled(mContext, mPackageName)) {
			// Requires a prior check that reported a new version, a download listener, and no
			// download already running; otherwise the call is silently ignored.
			if (mIsNewVersionAvailable && mUpgradeInfo != null && mFileDownloadListener != null && !mIsDownloadingNewFile) {
				if (OsVersionUtils.hasHoneycomb()) {
					new JudgeIfDownloadTask(isPatchUpdate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new JudgeIfDownloadTask(isPatchUpdate).execute(0);
				}
			}
		}
		else {
			LogControl.i("UpgradeHelper", Constants.getResString(mContext, "check_fail_not_installed"));
		}
	}
	
	/**
	 * The flag makes a failing DownloadFileTask report downloadCancel instead of downloadError;
	 * JudgeIfDownloadTask clears it again at the start of the next tryUpdateApk.
	 */
	public void cancelDownload() {
		Downloader.getInstance(mContext).cancelDownload();
		mIsCancelDownloadAndInstall = true;
	}

	/**
	 * Maps the result to exactly one callback when mUpgradeInfo says an update is needed;
	 * otherwise server code 0 means no update, -2 maps to 3000, -1 to 1000 and any other code to
	 * 2000, and a null result gives no callback. For example, a failed request (code -1) with a
	 * cached needUpdate of "1" still reports findNewVersionUpdate from the cached data.
	 */
	private void checkIfNewVersionAvailableByResult(StandardBaseResult result) {
		mIsNewVersionAvailable = (Integer.parseInt(mUpgradeInfo.getNeedUpdate()) == 1);
		if (mIsNewVersionAvailable) {
			notifyFindNewVersionUpdate();
		} else {
			if(result != null) {
				if(result.getCode() == 0) {
					notifyNotFindNewVersionUpdate();
				} else if(result.getCode() == -2) {
					notifyCheckNewVersionUpdateError(3000, result.getMessage());
				} else if(result.getCode() == -1) {
					notifyCheckNewVersionUpdateError(1000, result.getMessage());
				} else {
					notifyCheckNewVersionUpdateError(2000, result.getMessage());
				}
			}
		}
	}

	private void notifyFindNewVersionUpdate() {
		if(mCheckVersionListener != null && mUpgradeInfo != null) {
			// forceUpdate and needUpdate must hold decimal integers, because Integer.parseInt
			// throws on anything else; only "1" counts as true.
			mCheckVersionListener.findNewVersionUpdate(mUpgradeInfo.getNewVersionName(), mUpgradeInfo.getDescription(), (Integer.parseInt(mUpgradeInfo.getForceUpdate()) == 1), mUpgradeInfo.getExtraData());
		}
	}
	
	private void notifyNotFindNewVersionUpdate() {
		if(mCheckVersionListener != null && mUpgradeInfo != null) {
			mCheckVersionListener.notFindNewVersionUpdate(mUpgradeInfo.getExtraData());
		}
	}

	private void notifyCheckNewVersionUpdateError(int errorCode, String errorMessage) {
		if(mCheckVersionListener != null) {
			mCheckVersionListener.checkNewVersionError(errorCode, errorMessage);
		}
	}
	
	private void notifyDownloadFileFail(UpgradeInfo info) {
		if(mFileDownloadListener != null && info != null) {
			// Reports whether this attempt used patch mode so the listener can, for example, retry
			// with a full APK.
			mFileDownloadListener.downloadError(Integer.parseInt(info.getForceUpdate()) == 1, mIsOpenPatchUpdate);
		}
	}
	
	private void notifyDownloadFileCancel(UpgradeInfo info) {
		if(mFileDownloadListener != null && info != null) {
			mFileDownloadListener.downloadCancel(Integer.parseInt(info.getForceUpdate()) == 1, mIsOpenPatchUpdate);
		}
	}
	
	private void notifyDownloadFileSuccess(String packageName, UpgradeInfo info) {
		if(mFileDownloadListener != null && info != null) {
			// Passes the same path that the full download or the patch merge writes, so the
			// listener sees where the APK to install is.
			mFileDownloadListener.onFileDownloaded(Constants.getNewApkPath(packageName, info.getNewVersionName()), Integer.parseInt(info.getForceUpdate()) == 1);
		}
	}
	
	private void prePatchApk() {
		if (mPatchApkListener != null) {
			mPatchApkListener.onPrePatchApk();
		}
	}
	
	private void postPatchApk() {
		if (mPatchApkListener != null) {
			mPatchApkListener.onPostPatchApk();
		}
	}
	
	private boolean tryDownloadFile(String filePath, String urlString, DownloadHandler handler) {
		// Blocks until the Downloader finishes, so it is only called from doInBackground; the
		// handler forwards progress to the download listener.
		return Downloader.getInstance(mContext).downloadFile(filePath, urlString, handler);
	}
	
	/**
	 * Accepts the downloaded APK only when both signatures can be read and are equal; an
	 * unreadable signature on either side counts as a mismatch.
	 */
	private boolean isSignedAsInstalled(String apkPath, String packageName) {
		String unistallString = SignUtils.getUnInstalledApkSignature(apkPath);
		String installedString = SignUtils.getInstalledApkSignature(mContext, packageName);
		return !TextUtils.isEmpty(unistallString) && !TextUtils.isEmpty(installedString)
				&& unistallString.equals(installedString);
	}
	
	public interface OnCheckNewVersionUpdateListener {
		public void findNewVersionUpdate(String versionName, String versionDescription, boolean isForceUpdate, String extraData);
		public void notFindNewVersionUpdate(String extraData);
		public void checkNewVersionError(int errorCode, String errorMessage);
	}

	/**
	 * Callbacks other than onDownloadProgress are called from onPostExecute, which AsyncTask runs
	 * on the main thread.
	 */
	public interface OnFileDownloadListener {
		public void onDownloadProgress(int fileSize, int downloadSize);
		public void onFileDownloaded(String apkPath, boolean isForceUpdate);
		public void downloadCancel(boolean isForceUpdate, boolean isPatchUpdate);
		public void downloadError(boolean isForceUpdate, boolean isPatchUpdate);
	}
	
	public interface OnPatchApkListener {
		public void onPrePatchApk();
		public void onPostPatchApk();
	}
	
	public interface OnDownloadCancelListener {
		public void onDownloadCancel(boolean isForceUpdate);
	}

	/**
	 * One version check; validTime is 0 on the first request and is filled in only for the retry
	 * started when the server answers with code 5.
	 */
	private class CheckIfNewVersionAvailableTask extends AsyncTask<Object, String, StandardBaseResult> {
		private String userId = "", versionCode = "", isPatchUpdate = "";
		private long validTime = 0L;

		public CheckIfNewVersionAvailableTask(String userId, String versionCode, String isPatchUpdate) {
			super();
			this.userId = userId;
			this.versionCode = versionCode;
			this.isPatchUpdate = isPatchUpdate;
		}

		public CheckIfNewVersionAvailableTask(String userId, String versionCode, String isPatchUpdate, long validTime) {
			super();
			this.userId = userId;
			this.versionCode = versionCode;
			this.isPatchUpdate = isPatchUpdate;
			this.validTime = validTime;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set in onPreExecute, on the calling thread, so a second checkIfNewVersionUpdate made
			// right after this one already sees the flag.
			mIsCheckingNewVersion = true;
		}

		@Override
		protected StandardBaseResult doInBackground(Object... params) {
			StandardBaseResult<UpgradeInfo> results = null;
			if(NetworkUtils.getInstance(mContext).isConnected()) {
				results = Downloader.getInstance(mContext).checkUpgrade(userId, versionCode, isPatchUpdate, validTime);
			}
			else {
				// Without a network no request is made; code -2 is later reported as error 3000
				// unless cached upgrade data exists.
				results = new StandardBaseResult<UpgradeInfo>();
				results.setCode(-2);
			}
			return results;
		}

		@Override
		protected void onPostExecute(StandardBaseResult result) {
			int code = 1000;
			// Code 5 produces no callback here; the listener is notified by the retried task,
			// which carries the server's validTime.
			if (result != null && result.getCode() == 5) {
				// retry the check with the valid time returned by the server
				if (result.getResult() instanceof UpgradeInfo) {
					if (OsVersionUtils.hasHoneycomb()) {
						new CheckIfNewVersionAvailableTask(String.valueOf(mUserId), String.valueOf(mCurrentVersion), isPatchUpdate
								, ((UpgradeInfo) result.getResult()).getValidTime()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new CheckIfNewVersionAvailableTask(String.valueOf(mUserId), String.valueOf(mCurrentVersion), isPatchUpdate
								, ((UpgradeInfo) result.getResult()).getValidTime()).execute(0);
					}
				}
			} else if (result != null && result.getCode() == 0) {
				if (result.getResult() instanceof UpgradeInfo) {
					// The fresh result is saved before being read back, so mUpgradeInfo always
					// comes from shared preferences and a later failed check can fall back to it.
					SharedPreferencesUtils.setUpgradeInfo(mContext, (UpgradeInfo) result.getResult());
				}
				UpgradeInfo info = SharedPreferencesUtils.getUpgradeInfo(mContext);
				if (info != null) {
					mUpgradeInfo = info;
					checkIfNewVersionAvailableByResult(result);
				}
			} else {
				UpgradeInfo info = SharedPreferencesUtils.getUpgradeInfo(mContext);
				if (info != null) {
					mUpgradeInfo = info;
					checkIfNewVersionAvailableByResult(result);
				} else {
					if(result != null) {
						// Example: offline gives -2 and error 3000, a null result keeps 1000 and
						// reports an empty message, and any other code such as 3 gives 2000.
						code = result.getCode() == -2 ? 3000 : (result.getCode() == -1 ? 1000 : 2000);
					}
					notifyCheckNewVersionUpdateError(code, result != null ? result.getMessage() : "");
				}
			}
			mIsCheckingNewVersion = false;
			super.onPostExecute(result);
		}
	}

	/**
	 * Downloads either the patch or the full APK for one UpgradeInfo, then installs it or starts
	 * the patch merge.
	 */
	private class DownloadFileTask extends AsyncTask<Object, String, Boolean> {
		private String packageName;
		private UpgradeInfo upgradeInfo;
		private OnFileDownloadListener listener;
		private DownloadHandler handler;
		
		public DownloadFileTask(String packageName, UpgradeInfo upgradeInfo, OnFileDownloadListener listener) {
			super();
			this.packageName = packageName;
			this.upgradeInfo = upgradeInfo;
			this.listener = listener;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The handler is built in onPreExecute, on the thread that started the task, before
			// the background download uses it.
			this.handler = new DownloadHandler();
			if(this.listener != null) {
				this.handler.setDownloadFileListener(this.listener);
			}
			mIsDownloadingNewFile = true;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			Boolean isSuccess = false;
			if(NetworkUtils.getInstance(mContext).isConnected()) {
				// Patch mode needs both the flag from JudgeIfDownloadTask and a non-empty patch
				// URL; the patch's signature cannot be checked here, so that check happens after
				// merging in PatchApkTask.
				if (mIsOpenPatchUpdate && !TextUtils.isEmpty(upgradeInfo.getNewVersionPatchUrl())) {
					isSuccess = tryDownloadFile(Constants.getUpdatePatchPath(packageName, upgradeInfo.getNewVersionName()), upgradeInfo.getNewVersionPatchUrl(), handler);
				} else {
					String newApkPath = Constants.getNewApkPath(packageName, upgradeInfo.getNewVersionName());
					isSuccess = tryDownloadFile(newApkPath, upgradeInfo.getNewVersionApkUrl(), handler);
					if (isSuccess) {
						// A full APK whose signature differs from the installed app counts as a
						// failed download, so it is never installed.
						isSuccess = isSignedAsInstalled(newApkPath, packageName);
					}
				}
			}
			return isSuccess;
		} 
		
		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				// In patch mode success only means the patch file arrived; install and the
				// listener's success call come from PatchApkTask.
				if (mIsOpenPatchUpdate) {
					File patchFile = new File(Constants.getUpdatePatchPath(packageName, upgradeInfo.getNewVersionName()));
					if(patchFile.exists()) {
						if (OsVersionUtils.hasHoneycomb()) {
							new PatchApkTask(mContext, packageName, upgradeInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) ;
						}
						else {
							new PatchApkTask(mContext, packageName, upgradeInfo).execute(0);  
						}
					}
					else {
						// A missing patch file is only logged; neither listener is called in this
						// case.
						LogControl.i("UpgradeHelper", Constants.getResString(mContext, "check_fail_patch_not_exists"));
					}
				} else {
					notifyDownloadFileSuccess(packageName, upgradeInfo);
					ApkUtils.installApk(mContext, Constants.getNewApkPath(packageName, upgradeInfo.getNewVersionName()));
				}
			} else {
				// Any failure after cancelDownload, including one not caused by the cancel, is
				// reported as a cancel.
				if(mIsCancelDownloadAndInstall) {
					notifyDownloadFileCancel(upgradeInfo);
				}
				else {
					notifyDownloadFileFail(upgradeInfo);
				}
			}
			mIsDownloadingNewFile = false;
			super.onPostExecute(success);
		}
	}

	/**
	 * Merges the downloaded patch with the installed APK into the new APK path and checks the
	 * result's signature; the Integer result is the outcome code used in onPostExecute.
	 */
	private class PatchApkTask extends AsyncTask<Integer, Void, Integer> {
		private UpgradeInfo upgradeInfo;
		private Context context;
		private String packageName;

		public PatchApkTask(Context context, String packageName, UpgradeInfo upgradeInfo) {
			this.upgradeInfo = upgradeInfo;
			this.context = context;
			this.packageName = packageName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			File parentFile = new File(Constants.getNewApkPath(packageName, upgradeInfo.getNewVersionName())).getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				// Creates the target folder in advance, since doInBackground gives up with -4 if
				// it does not exist.
				parentFile.mkdirs();
			}
			prePatchApk();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Outcome codes: 1 success, -1 signature mismatch, -2 patch tool returned non-zero, -3
			// no installed APK path, -4 target folder missing, -5 patch file missing.
			Integer code = -1;
			String source = ApkUtils.getSourceApkPath(context, packageName);
			String newFilePath = Constants.getNewApkPath(packageName, upgradeInfo.getNewVersionName());
			File parentFile = new File(newFilePath).getParentFile();
			File patchFile = new File(Constants.getUpdatePatchPath(packageName, upgradeInfo.getNewVersionName()));
			if (!TextUtils.isEmpty(source)) {
				if(parentFile.exists()) {
					if(patchFile.exists()) {
						int patchResult = PatchUtils.patch(source, 
								Constants.getNewApkPath(packageName, upgradeInfo.getNewVersionName()), 
								Constants.getUpdatePatchPath(packageName, upgradeInfo.getNewVersionName()));
						// Only a zero return from the patch tool counts as a successful merge.
						if (patchResult == 0) {
							String unistallString = SignUtils.getUnInstalledApkSignature(Constants.getNewApkPath(packageName, upgradeInfo.getNewVersionName()));
							String installedString = SignUtils.getInstalledApkSignature(context, packageName);
							if(!TextUtils.isEmpty(unistallString) && !TextUtils.isEmpty(installedString) && unistallString.equals(installedString)) {
								code = 1;
							}
							else {
								code = -1;
							}
						} else {
							code = -2;
						}
					}
					else {
						code = -5;
					}
				}
				else {
					code = -4;
				}
			}
			else {
				code = -3;
			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The patch listener always gets onPostPatchApk, whatever the outcome, to pair with
			// onPrePatchApk.
			postPatchApk();
			switch (result) {
				case -5:
					LogControl.i("UpgradeHelper", Constants.getResString(context, "update_fail_patch_path"));
					break;
				case -4:
					LogControl.i("UpgradeHelper", Constants.getResString(context, "update_fail_new_apk_path"));
					break;
				case -3:
					LogControl.i("UpgradeHelper", Constants.getResString(context, "update_fail_get_source"));
					break;
				case -2:
					LogControl.i("UpgradeHelper", Constants.getResString(context, "update_fail_patch_error"));
					break;
				case -1:
					LogControl.i("UpgradeHelper", Constants.getResString(context, "update_fail_sing"));
					break;
				case 1:
					LogControl.i("UpgradeHelper", Constants.getResString(context, "update_success"));
					notifyDownloadFileSuccess(packageName, upgradeInfo);
					ApkUtils.installApk(context, Constants.getNewApkPath(packageName, upgradeInfo.getNewVersionName()));
					break;
			}
			// Every outcome other than 1 is also reported to the download listener as
			// downloadError with patch mode true.
			if(result != 1) {
				notifyDownloadFileFail(upgradeInfo);
			}
		}

	}

	/**
	 * Decides whether a new download is needed: an APK already present at the new-version path
	 * with a matching signature is installed directly.
	 */
	private class JudgeIfDownloadTask extends AsyncTask<Object, String, Boolean> {
		private String upgradeParam = "";

		public JudgeIfDownloadTask(String upgradeParam) {
			super();
			this.upgradeParam = upgradeParam;
		}
		
		@Override
		protected void onPreExecute() {
			// Clears any earlier cancel so that a new attempt is not reported as cancelled.
			mIsCancelDownloadAndInstall = false;
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean isNewApkFileExists = false;
			File file = new File(Constants.getNewApkPath(mPackageName, mUpgradeInfo.getNewVersionName()));
			if (file.exists()) {
				String unistallString = SignUtils.getUnInstalledApkSignature(Constants.getNewApkPath(mPackageName, mUpgradeInfo.getNewVersionName()));
				String installedString = SignUtils.getInstalledApkSignature(mContext, mPackageName);
				if(!TextUtils.isEmpty(unistallString) && !TextUtils.isEmpty(installedString) 
						&& unistallString.equals(installedString)) {
					isNewApkFileExists = true;
				}
			}
			return isNewApkFileExists;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelDownload made while this task was checking the file stops both the install
			// and the download.
			if(!mIsCancelDownloadAndInstall) {
				if (result) {
					notifyDownloadFileSuccess(mPackageName, mUpgradeInfo);
					ApkUtils.installApk(mContext, Constants.getNewApkPath(mPackageName, mUpgradeInfo.getNewVersionName()));
				} else {
					// Example: "1" with an empty patch URL gives false, so the full APK is
					// downloaded; any value other than "1" also gives a full download.
					mIsOpenPatchUpdate = upgradeParam.equals("1") && !TextUtils.isEmpty(mUpgradeInfo.getNewVersionPatchUrl());
					if (OsVersionUtils.hasHoneycomb()) {
						new DownloadFileTask(mPackageName, mUpgradeInfo, mFileDownloadListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new DownloadFileTask(mPackageName, mUpgradeInfo, mFileDownloadListener).execute(0);
					}
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/***** delegation for set method  *****/
	
	public void setAppCheckUpgradeApiDomain(String checkUpgradeApiDomain) {
		// DownloadParams is set through static methods, so these settings are global rather than
		// tied to this instance.
		DownloadParams.setAppCheckUpgradeApiDomain(checkUpgradeApiDomain);
	}
	
	public void setAppCheckUpgradeApiPath(String checkUpgradeApiPath) {
		DownloadParams.setAppCheckUpgradeApiPath(checkUpgradeApiPath);
	}
	
	public void setAppCheckUpgradeApiVersion(String checkUpgradeApiVersion) {
		DownloadParams.setAppCheckUpgradeApiVersion(checkUpgradeApiVersion);
	}
	
	public void setAppCheckUpgradeApiBusinessName(String checkUpgradeApiBusinessName) {
		DownloadParams.setAppCheckUpgradeApiBusinessName(checkUpgradeApiBusinessName);
	}
	
	public void setAppCheckUpgradeApi(String checkUpgradeApi) {
		DownloadParams.setAppCheckUpgradeApi(checkUpgradeApi);
	}
	
	public void setDebugMode(boolean isDebugMode) {
		// Switches LogControl output, which carries the log lines this class writes for failed
		// checks and patch steps.
		LogControl.setLOG(isDebugMode);
	}
	
}
