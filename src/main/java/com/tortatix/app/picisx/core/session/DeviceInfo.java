package com.tortatix.app.picisx.core.session;

import android.content.Context;

/**
 * The name callers in this package use for core.device.DeviceInfo.
 */
public class DeviceInfo extends com.tortatix.app.picisx.core.device.DeviceInfo {

    private DeviceInfo(Context context) {
        super(context);
    }

    public static DeviceInfo getInstance(Context context) {
        return new DeviceInfo(context);
    }
}
