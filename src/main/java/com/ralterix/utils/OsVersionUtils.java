/*
 * Single API-level check: true on Honeycomb (API 11) and later.
 */
package com.ralterix.utils;

import android.os.Build;

public class OsVersionUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
