/*
 * Builds the launch Intent that shows AboutFragment inside the swipe-back activity with a top bar.
 */
package com.tortatix.app.picisx.ui.setting;

import android.content.Context;
import android.content.Intent;

import com.tortatix.app.picisx.core.lifecycle.AbstractSwipeTopBarActivity;

public class AboutActivity extends AbstractSwipeTopBarActivity {
    public static Intent createIntent(Context context) {
        return createIntent(context, AboutFragment.class, AboutActivity.class);
    }
}
