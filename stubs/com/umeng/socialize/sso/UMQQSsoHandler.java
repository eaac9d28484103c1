// Stand-in for Umeng social SDK 4.x's UMQQSsoHandler (vendor SDK, not served): QQ sign-in, needs the QQ client.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(activity.getApplicationContext(), appId);
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.QQ;
    }

    @Override
    public int getRequestCode() {
        return 5658;
    }

    @Override
    protected String getClientPackage() {
        return "com.tencent.mobileqq";
    }
}
