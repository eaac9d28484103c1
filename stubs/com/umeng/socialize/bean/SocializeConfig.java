// Stand-in for Umeng social SDK 4.x's SocializeConfig (vendor SDK, not served): the process-wide registry of sign-in handlers.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.Map;

public class SocializeConfig {
    private static final SocializeConfig INSTANCE = new SocializeConfig();
    private final Map<SHARE_MEDIA, UMSsoHandler> handlers = new EnumMap<>(SHARE_MEDIA.class);

    public static SocializeConfig getSocializeConfig() {
        return INSTANCE;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getPlatform(), handler);
    }

    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : handlers.values()) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }

    public synchronized UMSsoHandler getSsoHandler(SHARE_MEDIA platform) {
        return handlers.get(platform);
    }
}
