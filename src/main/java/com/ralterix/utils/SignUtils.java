/*
 * Produces a hex text form of an APK's signing certificate in one of two ways. The first opens an
 * archive on disk and checks that its entries share one certificate set. The second asks the
 * PackageManager for the first signature of an installed package. getUnInstalledApkSignature
 * drives the archive path: it walks the entries, has loadCertificates read each one in full with
 * one shared buffer, compares the certificate sets, and hands the first certificate's encoding to
 * toChars.
 */
package com.ralterix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralterix.log.LogControl;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SignUtils {

    /**
     * Writes two lowercase hex digits per byte, high nibble first, so the result is twice the
     * input length. Masking with 0xf after each shift drops sign extension: byte 0x3A gives
     * '3','a' and byte -1 gives 'f','f'.
     */
    private static char[] toChars(byte[] mSignature) {
        int number = mSignature.length;
        char[] chars = new char[number * 2];
        for (int i = 0; i < number; i++) {
            int b = mSignature[i];
            chars[i * 2] = (char) (((b >> 4) & 0xf) >= 10 ? 'a' + ((b >> 4) & 0xf) - 10 : '0' + ((b >> 4) & 0xf));
            chars[i * 2 + 1] = (char) ((b & 0xf) >= 10 ? 'a' + (b & 0xf) - 10 : '0' + (b & 0xf));
        }
        return chars;
    }

    /**
     * Returns the entry's certificates, or null when reading fails. The caller supplies the buffer
     * and reuses it across entries, because only the act of reading matters, not the bytes read.
     */
    private static Certificate[] loadCertificates(JarFile jarFile, JarEntry je, byte[] readBuffer) {
        try {
            // We must read the stream for the JarEntry to retrieve
            // its certificates.
            InputStream is = jarFile.getInputStream(je);
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
                // the data itself is discarded
            }
            is.close();
            return je != null ? je.getCertificates() : null;
        } catch (Exception e) {
            LogControl.e("UpgradeHelper", "Failed loadCertificates " + je.getName() + " in " + jarFile.getName() + ": " + e);
        }
        return null;
    }

    /**
     * Returns the hex form of the first certificate only when every non-directory entry outside
     * META-INF/ carries the same certificate set. Returns null if any entry is unsigned or differs,
     * or on any error. An archive with no such entries ends in null, through the catch below.
     */
    public static String getUnInstalledApkSignature(String apk) {
        String sig = null;
        try {
            Certificate[] mCerts = null;
            byte[] readBuffer = new byte[8192];
            JarFile jarFile = new JarFile(apk);
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                final JarEntry je = entries.nextElement();
                if (je.isDirectory()) {
                    continue;
                }
                // Entries under META-INF/ hold the signature data itself and carry no
                // certificates, so including them would give null certs and end the walk with
                // null.
                if (je.getName().startsWith("META-INF/")) {
                    continue;
                }
                Certificate[] certs = loadCertificates(jarFile, je, readBuffer);
                LogControl.i("UpgradeHelper", "getUnInstalledApkSignature : File " + apk + " entry " + je.getName() + ": certs=" + mCerts + " (" + (mCerts != null ? mCerts.length : 0) + ")");
                if (certs == null) {
                    jarFile.close();
                    return null;
                } else if (mCerts == null) {
                    // The first signed entry sets the reference set that every later entry is
                    // compared against.
                    mCerts = certs;
                } else {
                    // every entry must be signed by the same set of certificates
                    for (int i = 0; i < mCerts.length; i++) {
                        boolean found = false;
                        for (int j = 0; j < certs.length; j++) {
                            if (mCerts[i] != null && mCerts[i].equals(certs[j])) {
                                found = true;
                                break;
                            }
                        }
                        // The length check makes the match exact rather than a subset. Reference
                        // {A} against an entry with {A, B} finds A, fails on length and returns
                        // null.
                        if (!found || certs.length != mCerts.length) {
                            jarFile.close();
                            return null;
                        }
                    }
                }
            }
            jarFile.close();
            sig = new String(toChars(mCerts[0].getEncoded()));
            return sig;
        } catch (Exception e) {
            LogControl.e("UpgradeHelper", "Failed getUnInstalledApkSignature : " + e.getMessage());
            return null;
        }
    }

    public static String getInstalledApkSignature(Context context,
                                                  String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // Scans all installed packages for a name match. With no match, or on any exception,
            // the result is the empty string rather than null, unlike the archive method above.
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
            for (PackageInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(packageName)) {
                    // Only the first signature is used, so a package signed with several keys is
                    // represented by one of them.
                    return packageInfo.signatures[0].toCharsString();
                }
            }
        } catch (Exception e) {
            LogControl.e("UpgradeHelper", "Failed getInstalledApkSignature : " + e.getMessage());
        }
        return "";
    }

}
