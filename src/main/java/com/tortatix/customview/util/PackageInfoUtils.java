/*
 * Finds an installed package by its exact name and returns its first signature in character form,
 * or null when no installed package has that name.
 */
package com.tortatix.customview.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

/**
 * 包信息工具类
 */
public class PackageInfoUtils {
    public static String getPackageSignature(Context context, String packageName) {
        String signature = null;
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (PackageInfo packageInfo : packageInfoList) {
            if (TextUtils.equals(packageInfo.packageName, packageName)) {
                // GET_SIGNATURES asks for the signatures array to be filled; only the first
                // matching package and its first entry are used.
                signature = packageInfo.signatures[0].toCharsString();
                break;
            }
        }

        return signature;
    }
}
