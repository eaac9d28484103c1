/*
 * Builds request signatures. Entries flagged as signed are copied into a key-sorted map and tagged
 * with the sort type. The native signer turns that map into a string, any trailing "&" is trimmed,
 * and a second native call combines the string with the private key and timestamp; its bytes
 * become the UTF-8 signature. The static block must load the native library before either native
 * method can run. Param pairs a value with its signed flag, and ParamSigner collects params in
 * insertion order.
 */
package com.tortatix.app.picisx.core.jni;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.util.Log;

import com.tortatix.app.picisx.BuildConfig;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Param {

    static {
        Log.d("Mira", "-------ParamSign.start");
        // Runs once, when Param is first initialized, which happens at the latest when
        // ParamSigner.sign reaches these natives; if the library is absent, System.loadLibrary
        // throws UnsatisfiedLinkError.
        System.loadLibrary("NDKSIGN");
        Log.d("Mira", "-------ParamSign.end");
    }

    @CheckResult
    private static native byte[] getSignBySort(@NonNull SortedParams sortBy, int signType);

    @CheckResult
    private static native byte[] getEncryptBytes(@NonNull String rawString, @NonNull String key, @NonNull String tk);

    private String value;
    /**
     * Defaults to false with the one-argument constructor, so such params are left out of the
     * signature.
     */
    private boolean signed;

    public Param(String value) {
        this.value = value;
    }

    public Param(String value, boolean isSigned) {
        this.value = value;
        this.signed = isSigned;
    }

    public String getValue() {
        return value;
    }

    public boolean isSigned() {
        return signed;
    }

    public static class ParamSigner {
        /**
         * LinkedHashMap keeps insertion order; putting an existing key replaces its Param but
         * keeps that key's first position.
         */
        private Map<String, Param> params = new LinkedHashMap<>();
        private Context mContext;

        public ParamSigner(Context context) {
            this.mContext = context;
        }

        public ParamSigner put(String key, Param param) {
            params.put(key, param);
            return this;
        }

        public Iterator<Map.Entry<String, Param>> entryIterator() {
            return params.entrySet().iterator();
        }

        /**
         * Returns "" when signType is neither SORT_ASCENDING nor SORT_DESCENDING, or when the
         * native signer gives back nothing.
         */
        public String sign(int signType, String signPrivateKey, String tVersion, long signTimestamp) {
            String allParams;
            String signature = "";
            byte[] result = null;

            Iterator<Map.Entry<String, Param>> entryIterator = entryIterator();
            SortedParams sortedParams = new SortedParams();

            // Only signed params enter the TreeMap, so its keys end up in ascending natural order
            // whatever signType is.
            while (entryIterator.hasNext()) {
                Map.Entry<String, Param> next = entryIterator.next();
                if (next.getValue().isSigned()) {
                    sortedParams.getParams().put(next.getKey(), next.getValue().getValue());
                }
            }

            if (signType == SignKeys.SORT_ASCENDING) {
                // The sort type is added to the signed set itself.
                sortedParams.getParams().put(SignKeys.SORT_TYPE_KEY, String.valueOf(SignKeys.SORT_ASCENDING));
                result = getSignBySort(sortedParams, SignKeys.SORT_ASCENDING);
            } else if (signType == SignKeys.SORT_DESCENDING) {
                // Same as the ascending branch, with 2; in either branch this entry overwrites any
                // signed param that used SORT_TYPE_KEY.
                sortedParams.getParams().put(SignKeys.SORT_TYPE_KEY, String.valueOf(SignKeys.SORT_DESCENDING));
                result = getSignBySort(sortedParams, SignKeys.SORT_DESCENDING);
            }

            if (result == null || result.length == 0) {
                Log.e("Mira", "sign bytes = 空串");
            } else {
                allParams = new String(result);
                // Example: native output "a=1&b=2&" becomes "a=1&b=2"; only one trailing "&" is
                // removed.
                if (allParams.endsWith("&")) {
                    allParams = allParams.substring(0, allParams.length() - 1);
                }
                if (BuildConfig.DEBUG) {
                    Log.e("Mira", "=========sign string :   " + allParams);
                }

                byte[] encryptBytes;
                // A null key is passed on as "" because the native parameter is marked @NonNull.
                if (signPrivateKey == null) {
                    signPrivateKey = "";
                }
                // The timestamp goes in as its decimal string, so 1500 becomes "1500"; a null
                // result leaves signature as "".
                encryptBytes = getEncryptBytes(allParams, signPrivateKey, String.valueOf(signTimestamp));
                if (encryptBytes != null) {
                    signature = new String(encryptBytes, Charset.forName("utf-8"));
                }
                if (BuildConfig.DEBUG) {
                    Log.e("Mira", "=========sign string encrpt = " + signature);
                }
            }
            return signature;
        }
    }

}
