// Stand-in for Umeng social SDK 4.x's WXCallbackActivity (vendor SDK, not served): WeChat's callback screen; with no WeChat SDK it has nothing to hand on and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
