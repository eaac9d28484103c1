// Stand-in for Umeng social SDK 4.x's SinaSsoHandler (vendor SDK, not served): Weibo sign-in, which falls back to the web, so needs no client.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(null, null);
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.SINA;
    }

    @Override
    public int getRequestCode() {
        return 5659;
    }

    @Override
    protected String getClientPackage() {
        return null;
    }
}
