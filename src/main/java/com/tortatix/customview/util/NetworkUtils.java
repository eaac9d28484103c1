/*
 * Keeps one helper, bound to the application context, that reports the connected network
 * transport, reads the preferred mobile APN proxy, manages a paired Wi-Fi lock and partial wake
 * lock, and builds URL-encoded query strings. Every connectivity check goes through
 * getNetworkType, so its priority order decides what isWifi, isMobile and isConnected answer. Both
 * locks are created on the first acquire and shared by every caller of the singleton. The static
 * encoding helpers keep no state.
 */
package com.tortatix.customview.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 网络工具类
 */
public class NetworkUtils {
    /**
     * Holds the application context instead of the caller's, so the long-lived singleton does not
     * keep an Activity alive.
     */
    private final Context context;

    /**
     * Set once inside the instance lock in acquireLock and read outside it afterwards; volatile
     * makes the new value visible to other threads.
     */
    private volatile PowerManager.WakeLock wakeLock;
    private volatile WifiManager.WifiLock wifiLock;

    /**
     * Volatile so the double-checked creation in getInstance never hands another thread a
     * reference it cannot see fully set.
     */
    private static volatile NetworkUtils instance;

    private NetworkUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NetworkUtils getInstance(Context context) {
        // A null context fails here even when the instance already exists.
        if (context == null) throw new NullPointerException();

        // The outer check avoids locking once the instance exists, and the inner check under the
        // class lock stops two racing threads from each building one. Later calls ignore their
        // context argument.
        if (instance == null) {
            synchronized (NetworkUtils.class) {
                if (instance == null) {
                    instance = new NetworkUtils(context);
                }
            }
        }

        return instance;
    }

    /**
     * 当前网络绑定类型
     *
     * @return 当前绑定类型网络类型
     */
    public int getNetworkType() {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // 以太网判断
        NetworkInfo ethernetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        // The checks run in this order: Wi-Fi, then mobile, then Ethernet. If Wi-Fi and mobile
        // both report connected, TYPE_WIFI is returned.
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return ConnectivityManager.TYPE_WIFI;
        } else if (mobileInfo != null && mobileInfo.isConnected()) {
            return ConnectivityManager.TYPE_MOBILE;
        } else if (ethernetInfo != null && ethernetInfo.isConnected()) {
            return ConnectivityManager.TYPE_ETHERNET;
        }

        // -1 means none of the three transports is connected, and isConnected depends on this
        // value.
        return -1;
    }

    public boolean isWifi() {
        return getNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isMobile() {
        return getNetworkType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isWifiConnected() {
        return isWifi();
    }

    public boolean isMobileConnected() {
        return isMobile();
    }

    public boolean isConnected() {
        return getNetworkType() != -1;
    }

    /**
     * 获取移动网络的代理服务器
     */
    public InetSocketAddress getProxyAddress() {
        InetSocketAddress proxy = null;
        // Only mobile networks are checked for a proxy; on Wi-Fi, Ethernet or no network the
        // result is null.
        if (getNetworkType() != ConnectivityManager.TYPE_MOBILE) {
            return proxy;
        }
        Cursor apnCursor = null;
        try {
            Uri PREFERAPN_URI = Uri.parse("content://telephony/carriers/preferapn");
            apnCursor = context.getContentResolver().query(PREFERAPN_URI, null, null, null, null);
            // A null cursor or one with no rows leaves proxy null.
            if (null != apnCursor && apnCursor.moveToFirst()) {
                String host = apnCursor.getString(apnCursor.getColumnIndex("proxy"));
                String port = apnCursor.getString(apnCursor.getColumnIndex("port"));
                // A null or blank host means no proxy, so null is returned.
                if (null != host && host.trim().length() > 0) {
                    int portNumber = 80;
                    try {
                        // A null or non-numeric port such as "abc" throws NumberFormatException
                        // here and keeps 80; "8080" gives host:8080.
                        portNumber = Integer.parseInt(port);
                    } catch (NumberFormatException e) {
                        // 端口无效时使用默认端口 80
                    }
                    proxy = new InetSocketAddress(host, portNumber);
                }
            }
        } finally {
            // Closing in finally frees the cursor even if a column lookup throws.
            if (apnCursor != null) {
                apnCursor.close();
            }
        }
        return proxy;
    }

    // 锁...................................................................................................................
    public void acquireLock() {
        acquireLock(true);
    }

    public void acquireLock(boolean isReferenceCounted) {
        // The null check and the creation share the instance lock, so concurrent first calls build
        // a single pair of locks.
        synchronized (this) {
            if (wakeLock == null) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifiManager.createWifiLock("wifiLock");
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");
            }
        }

        // With reference counting on, each acquire needs its own release. With it off, one release
        // frees the lock no matter how many acquires came before.
        wifiLock.setReferenceCounted(isReferenceCounted);
        wakeLock.setReferenceCounted(isReferenceCounted);

        wifiLock.acquire();
        wakeLock.acquire();
    }

    /**
     * 释放锁
     */
    public void releaseLock() {
        // A lock that was never created is skipped, so this does nothing before the first
        // acquireLock.
        if (wifiLock != null) {
            wifiLock.release();
        }

        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Uses form encoding, so a space becomes '+'. If the charset is unsupported, the error is
     * logged and the input is returned unencoded.
     */
    public static String urlEncode(String str) {
        try {
            str = URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("getEncodeString", e);
        }

        return str;
    }

    /**
     * Builds an URL-encoded query string from the given parameters.
     */
    public static String buildQuery(Map<String, String> params, String encoding) {
        return buildEncodedQuery(params, encoding);
    }

    /**
     * Builds an URL-encoded query string from the given parameters.
     */
    public static String buildEncodedQuery(Map<String, String> params, String encoding) {
        // A null or empty map gives an empty string, not null.
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder encodedParams = new StringBuilder();
        try {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            // The first entry from the iterator is written with no separator, and each later valid
            // entry is preceded by '&'.
            if (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (isValidEntry(entry)) {
                    appendEntry(encoding, encodedParams, entry);
                }
            }
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (isValidEntry(entry)) {
                    encodedParams.append('&');
                    appendEntry(encoding, encodedParams, entry);
                }
            }
        } catch (UnsupportedEncodingException uee) {
            // An unknown encoding name becomes an unchecked exception that carries the name.
            throw new RuntimeException("Encoding not supported: " + encoding, uee);
        }
        return encodedParams.toString();
    }

    /**
     * Drops entries whose key is null or empty; the value is not checked.
     */
    private static boolean isValidEntry(Map.Entry entry) {
        return !TextUtils.isEmpty((CharSequence) entry.getKey());
    }

    private static void appendEntry(String encoding, StringBuilder encodedParams, Map.Entry entry) throws UnsupportedEncodingException {
        // URLEncoder leaves '*' as it is, so it is replaced with %2A. For example, key a*b with
        // value x y gives a%2Ab=x+y.
        encodedParams.append(URLEncoder.encode((String) entry.getKey(), encoding).replaceAll("\\*", "%2A"));
        encodedParams.append('=');
        encodedParams.append(URLEncoder.encode((String) entry.getValue(), encoding).replaceAll("\\*", "%2A"));
    }
}
