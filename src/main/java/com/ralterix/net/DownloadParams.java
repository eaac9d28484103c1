/*
 * Holds the upgrade-check endpoint as mutable static pieces, so any setter changes the URL for
 * every later call in the process.
 */
package com.ralterix.net;

public class DownloadParams {
    public static String API_DOMAIN = "https://upgrade-api.example";
    public static String API_PATH = "/api/invoke/";
    public static String API_VERSION = "v1";
    public static String API_BUSINESS_NAME = "/check_upgrade";
    public static String API_PARAM_RULE_VERSION = "PWRDAA0.1";
    public static int API_PARAM_EXPIRES_TIME_INTERVAL = 10000;

    //支持修改路径：设置了完整地址时用它，否则由以上各段拼出
    public static String APP_CHECK_UPGRADE = null;

    public static String getAppCheckUpgradeApi() {
        // A full URL set through setAppCheckUpgradeApi wins over the pieces, and setting it back
        // to null restores them. Otherwise domain, path, version and business name are joined with
        // no separators added, so each piece must carry its own slashes.
        return APP_CHECK_UPGRADE != null ? APP_CHECK_UPGRADE : API_DOMAIN + API_PATH + API_VERSION + API_BUSINESS_NAME;
    }

    public static void setAppCheckUpgradeApiDomain(String domain) {
        API_DOMAIN = domain;
    }

    public static void setAppCheckUpgradeApiPath(String path) {
        API_PATH = path;
    }

    public static void setAppCheckUpgradeApiVersion(String version) {
        API_VERSION = version;
    }

    public static void setAppCheckUpgradeApiBusinessName(String businessName) {
        API_BUSINESS_NAME = businessName;
    }

    public static void setAppCheckUpgradeApi(String url) {
        APP_CHECK_UPGRADE = url;
    }
}
