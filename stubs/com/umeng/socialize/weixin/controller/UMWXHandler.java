// Stand-in for Umeng social SDK 4.x's UMWXHandler (vendor SDK, not served): WeChat sign-in and share (moments with setToCircle), needs the WeChat client.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private boolean toCircle;

    /**
     * Ignores appSecret; the real handler needs it to turn WeChat's sign-in code into a token.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(context.getApplicationContext(), appId);
    }

    public UMWXHandler setToCircle(boolean circle) {
        toCircle = circle;
        return this;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }

    @Override
    public int getRequestCode() {
        return toCircle ? 10087 : 10086;
    }

    @Override
    protected String getClientPackage() {
        return "com.tencent.mm";
    }
}
