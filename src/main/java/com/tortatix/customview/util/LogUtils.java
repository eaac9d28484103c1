package com.tortatix.customview.util;

/**
 * The logger under the name some callers use; every method is {@link Logger}'s.
 */
public class LogUtils extends Logger {
}
