// Stand-in for Umeng social SDK 4.x's SHARE_MEDIA (vendor SDK, not served): the platforms the app signs in and shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, WEIXIN, WEIXIN_CIRCLE
}
