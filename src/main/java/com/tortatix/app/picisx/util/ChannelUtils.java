/*
 * Resolves the app's distribution channel name in three tiers: the static cachedChannel, then a
 * preference value tied to the current version code, then the name of a marker entry inside the
 * installed APK. A value found in the APK is written to preferences along with the version code,
 * so later launches of the same version skip the archive scan. An upgraded version ignores the
 * stored value and scans again. When all tiers come up empty, the caller's default is returned and
 * nothing usable is cached, so each such call repeats the preference and archive reads.
 */
package com.tortatix.app.picisx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * APK渠道工具类
 */
public class ChannelUtils {

    /**
     * Serves both as the preference key and as the file name prefix searched for under META-INF/
     * in the APK.
     */
    private static final String CHANNEL_KEY = "channel";
    private static final String CHANNEL_VERSION_KEY = "channel_version";

    /**
     * Process-wide cache shared by all callers. It holds whatever the last lookup returned, which
     * may be empty.
     */
    private static String cachedChannel;

    /**
     * 获取当前APK渠道
     *
     * @param context 上下文
     * @return 渠道
     */
    public static String getChannel(Context context) {
        return getChannelOrDefault(context, "sample");
    }

    /**
     * 获取渠道 或 默认渠道
     *
     * @param defaultChannel 默认渠道
     * @return 渠道
     */
    public static String getChannelOrDefault(Context context, String defaultChannel) {
        String channel = defaultChannel;

        if (!TextUtils.isEmpty(cachedChannel)) {
            channel = cachedChannel;
        } else {
            // 从preference中恢复
            cachedChannel = readChannelFromPrefs(context);
            if (!TextUtils.isEmpty(cachedChannel)) {
                channel = cachedChannel;
            } else {
                // 从APK中恢复
                cachedChannel = readChannelFromApk(context, CHANNEL_KEY);
                if (!TextUtils.isEmpty(cachedChannel)) {
                    channel = cachedChannel;
                    saveChannel(context, channel);
                }
            }
        }
        return channel;
    }

    /**
     * 读取渠道
     *
     * @param context           上下文
     * @param channelNamePrefix 渠道名称前缀
     * @return 渠道
     */
    private static String readChannelFromApk(Context context, String channelNamePrefix) {
        String channel = "";
        // 从apk包中获取渠道名称
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        // With the default key this is "META-INF/channel", and the first entry whose name starts
        // with it wins.
        final String channelFilePrefix = "META-INF/" + channelNamePrefix;

        ZipFile zipfile = null;
        String ret = "";
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(channelFilePrefix)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 提取渠道名称
        String[] splits = ret.split("_");

        // Everything after the first underscore is the channel. For "META-INF/channel_abc_1" the
        // first part is 16 characters long, so substring(17) keeps "abc_1". With no matching entry
        // or an IOException, ret stays "", split yields one element, and the channel stays empty.
        if (splits != null && splits.length >= 2) {
            channel = ret.substring(splits[0].length() + 1);
        }
        return channel;
    }

    /**
     * 保存渠道号至preference
     *
     * @param context 上下文
     * @param channel 渠道
     */
    private static void saveChannel(Context context, String channel) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CHANNEL_KEY, channel);
        // Storing the version code with the channel lets readChannelFromPrefs reject the stored
        // value after an app update.
        editor.putInt(CHANNEL_VERSION_KEY, getAppVersionCode(context));
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * 从preference中获取渠道号
     *
     * @param context 上下文
     * @return 渠道
     */
    private static String readChannelFromPrefs(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        int versionCode = getAppVersionCode(context);
        // Each of these three checks returns empty, which sends getChannelOrDefault on to the APK
        // scan. The cases are: the version code could not be read, no version was ever stored, or
        // the stored version differs from the installed one.
        if (versionCode == -1) {
            return "";
        }

        int prefVersionCode = sharedPreferences.getInt(CHANNEL_VERSION_KEY, -1);
        if (prefVersionCode == -1) {
            return "";
        }

        if (versionCode != prefVersionCode) {
            return "";
        }

        return sharedPreferences.getString(CHANNEL_KEY, "");
    }

    /**
     * 获取APK版本号
     *
     * @param context 上下文
     * @return APK版本号
     */
    private static int getAppVersionCode(Context context) {
        // -1 marks a lookup failure, which readChannelFromPrefs treats as having no usable stored
        // channel.
        int versionCode = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}
