/*
 * Maps connection result codes to text for the user: getErrorMessage swaps in localized retry tips
 * for two codes and otherwise hands back the caller's own message.
 */
package com.tortatix.customview.util;

import android.content.Context;

import com.tortatix.customview.R;

/**
 * 连接错误码常量值
 */
public class ErrorMessages {
    public static final int NET_ERROR = -4;

    public static final int ERROR_OTHER = -3;

    public static final int ERROR_NONE = 0;

    public static final int ERROR_2002 = 2002;

    public static final int ERROR_2003 = 2003;

    public static final int ERROR_2004 = 2004;

    public static final int ERROR_2013 = 2013;

    public static final int RELOGIN_ERROR = 3000;


    /**
     * Only NET_ERROR (-4) and RELOGIN_ERROR (3000) are replaced. Any other code, such as 0 or
     * 2002, returns errMsg unchanged, even when it is null.
     */
    public static String getErrorMessage(Context context, int res, String errMsg) {
        String msg = errMsg;
        switch (res) {
            case NET_ERROR:
                msg = context.getString(R.string.net_error_retry_tips);
                break;
            case RELOGIN_ERROR:
                msg = context.getString(R.string.reLogin_retry_tips);
                break;
            default:
                break;
        }

        return msg;
    }
}
