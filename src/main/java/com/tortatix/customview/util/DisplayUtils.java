package com.tortatix.customview.util;

/**
 * {@link DimenUtils} under the name some screens use.
 */
public class DisplayUtils extends DimenUtils {
}
