/*
 * Hashes the first signature of one fixed package name with MD5 and compares the hash with
 * expectedMd5. The signature comes from PackageInfoUtils, and a static flag can suppress the
 * result.
 */
package com.tortatix.customview.util;

import android.content.Context;
import android.text.TextUtils;

import com.syvetro.util.StringUtils;

/**
 * 包信息工具类
 *
 */
public class SignatureChecker {
    private static final String TAG = "PackageUtils";
    private static boolean skipCheck = false;
    public static String expectedMd5 = "2cb79255dd7ee2f1e591fcc53097ee4f";


    public static boolean isSignatureInvalid(Context context) {
        final String packageSignature = PackageInfoUtils.getPackageSignature(context, "com.tortatix.app.picisx");

        final String packageSignatureMd5 = StringUtils.md5(packageSignature);

        Logger.info(TAG, "signature---->" + packageSignature);
        Logger.info(TAG, "md5Signature---->" + packageSignatureMd5);
        // Returns true only when checking is on and the hashes differ. After setSkipCheck(true) it
        // always returns false, but the lookup and logging still run.
        return !skipCheck && !TextUtils.equals(packageSignatureMd5, expectedMd5);
    }

    public static void setSkipCheck(boolean skrip) {
        skipCheck = skrip;
    }
}
