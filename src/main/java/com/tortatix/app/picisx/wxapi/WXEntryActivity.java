/*
 * Subclasses WXCallbackActivity unchanged, adding no behaviour of its own, in this package.
 */
package com.tortatix.app.picisx.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
