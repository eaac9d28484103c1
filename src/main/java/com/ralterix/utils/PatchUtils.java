package com.ralterix.utils;

/**
 * Native bridge to libpatcher (src/main/c), loaded by UpgradeHelper's static initialiser.
 */
public class PatchUtils {

    /**
     * Merges a BSDIFF40 patch into the old apk and writes the new apk.
     *
     * @return 0 on success, non-zero on any failure (missing file, corrupt patch, write error)
     */
    public static native int patch(String oldApk, String newApk, String patch);
}
