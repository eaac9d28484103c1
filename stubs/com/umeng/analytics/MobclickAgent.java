// Stand-in for Umeng analytics' MobclickAgent (vendor SDK, not served): the session calls, which log and send nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /**
     * Umeng's calls time the session.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
