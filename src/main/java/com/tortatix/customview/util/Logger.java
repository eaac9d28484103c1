package com.tortatix.customview.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * 日志模块
 */
public class Logger {
    public static void setVerboseEnabled(boolean enabled) {
        Logger.verbose = enabled;
    }

    public static void setInfoEnabled(boolean enabled) {
        Logger.info = enabled;
    }

    public static void setErrorEnabled(boolean enabled) {
        Logger.error = enabled;
    }

    public static void setWarnEnabled(boolean enabled) {
        Logger.warn = enabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        Logger.debug = enabled;
    }


    // 日志开关...........................................................................................


    /** verbose日志开关 */
    private static boolean verbose = true;

    /** Error日志开关 */
    private static boolean error = true;

    /** 信息日志开关 */
    private static boolean info = true;

    /** 警告日志开关 */
    private static boolean warn = true;

    /** debug日志开关 */
    private static boolean debug = true;

    /** 详细日志 */
    public static void verbose(String tag, String message) {
        if (verbose) {
            Log.v(tag, message);
        }
    }

    /**
     * debug日志
     *
     * @param tag loggerTag
     * @param message 调试消息
     */
    public static void debug(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }


    /**
     * 格式化debug日志
     *
     * @param tag loggerTag
     * @param format 格式
     * @param args 参数
     */
    public static void debugFormat(String tag, String format, Object... args) {
        // The flag is checked before formatting, so no string is built while debug logging is off.
        if (debug) {
            debug(tag, format(format, args));
        }
    }


    /**
     * 错误日志
     *
     * @param tag 错误类
     * @param message 错误信息
     */
    public static void error(String tag, String message) {
        if (error) {
            Log.e(tag, message);
        }
    }

    /**
     * INFO日志
     *
     * @param tag 错误类
     * @param message 信息
     */
    public static void info(String tag, String message) {
        if (info) {
            Log.i(tag, message);
        }
    }

    /**
     * 格式化INFO日志
     *
     * @param tag 主题分类
     * @param format 格式
     * @param arg1 参数1
     */
    public static void infoFormat(String tag, String format, Object arg1) {
        // The check comes first so String.format is skipped when info logging is off.
        if (info) {
            Log.i(tag, format(format, arg1));
        }
    }

    /**
     * 格式化INFO日志
     *
     * @param tag 主题分类
     * @param format 格式
     * @param arg1 参数1
     * @param arg2 参数2
     */
    public static void infoFormat(String tag, String format, Object arg1, Object arg2) {
        if (info) {
            Log.i(tag, format(format, arg1, arg2));
        }
    }

    /**
     * 警告日志
     *
     * @param tag 错误类
     * @param message 警告信息
     */
    public static void warn(String tag, String message) {
        if (warn) {
            Log.w(tag, message);
        }
    }

    /**
     * 详细日志
     *
     * @param tag 错误类
     * @param throwable 异常
     */
    public static void verbose(String tag, Throwable throwable) {
        if (verbose) {
            Log.v(tag, getThrowableMessage(throwable), throwable);
        }
    }

    /**
     * DEBUG日志
     *
     * @param tag 调试类
     * @param throwable 异常
     */
    public static void debug(String tag, Throwable throwable) {
        if (debug) {
            Log.d(tag, getThrowableMessage(throwable), throwable);
        }
    }

    /**
     * @param tag 错误类
     * @param throwable 异常
     */
    public static void error(String tag, Throwable throwable) {
        if (error) {
            Log.e(tag, getThrowableMessage(throwable), throwable);
        }
    }

    /**
     * 打印异常
     *
     * @param clazz
     * @param throwable
     * @param format
     * @param args
     */
    public static void error(Class<?> clazz, Throwable throwable, String format, Object... args) {
        // The tag is the simple class name of clazz, and the throwable's stack trace is logged
        // after the formatted text.
        if (error) {
            Log.e(getClassName(clazz), format(format, args), throwable);
        }
    }

    /**
     * 打印异常
     *
     * @param tag
     * @param throwable
     * @param format
     * @param args
     */
    public static void error(String tag, Throwable throwable, String format, Object... args) {
        if (error) {
            Log.e(tag, format(format, args), throwable);
        }
    }

    /**
     * INFO日志
     *
     * @param tag 错误类
     * @param throwable 异常
     */
    public static void info(String tag, Throwable throwable) {
        if (info) {
            Log.i(tag, getThrowableMessage(throwable), throwable);
        }
    }

    /**
     * 警告日志
     *
     * @param tag 错误类
     * @param throwable 异常
     */
    public static void warn(String tag, Throwable throwable) {
        if (warn) {
            Log.w(tag, getThrowableMessage(throwable), throwable);
        }
    }

    /** Same as {@link #debug(String, String)}. */
    public static void log(String tag, String message) {
        debug(tag, message);
    }

    /** Same as {@link #debugFormat(String, String, Object...)}. */
    public static void logFormatted(String tag, String format, Object... args) {
        debugFormat(tag, format, args);
    }

    /** Same as {@link #error(String, Throwable)}. */
    public static void e(String tag, Throwable throwable) {
        error(tag, throwable);
    }

    /** Same as {@link #error(String, Throwable)}. */
    public static void logException(String tag, Throwable throwable) {
        error(tag, throwable);
    }

    /**
     * 获取异常信息
     *
     * @param e 异常
     * @return 异常信息
     */
    public static String getThrowableMessage(Throwable e) {
        // A null throwable gets a placeholder message instead of throwing.
        if (e == null)
            return "null exception";

        // Falls back to toString() when the message is null or empty, so the exception class name
        // still appears in the log.
        return TextUtils.isEmpty(e.getLocalizedMessage()) ? e.toString()
                : e.getLocalizedMessage();
    }

    private static String format(String format, Object... args) {
        // A fixed locale keeps number formatting the same whatever the device language is.
        // Mismatched format and args throw from String.format.
        return String.format(Locale.CHINA, format, args);
    }

    private static String getClassName(Class<?> clazz) {
        // An anonymous class has an empty simple name, which then becomes the log tag.
        return clazz.getSimpleName();
    }

}
