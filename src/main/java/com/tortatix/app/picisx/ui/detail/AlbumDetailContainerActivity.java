/*
 * Hosts AlbumDetailContainerFragment under the shared top bar. newIntent stores the caller's
 * bundle under the fragmentBundle extra. showFragment puts the fragment into R.id.main with the
 * bundle it is given, then wires the top bar badge to ActivityClickListener. That listener reaches
 * the private back handler through callOnBackClicked, which simply triggers onBackPressed.
 */
package com.tortatix.app.picisx.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.customview.util.Logger;

public class AlbumDetailContainerActivity extends TopBarTemplateActivity {
    private static final String LOG_TAG = AlbumDetailContainerActivity.class.getSimpleName();

    public static Intent newIntent(Context context, Bundle arg) {
        Intent intent = new Intent(context, AlbumDetailContainerActivity.class);
        intent.putExtra("fragmentBundle", arg);
        return intent;
    }

    @Override
    protected void showFragment(Bundle bundle) {
        try {
            // A failure while replacing the fragment or wiring the badge is logged rather than
            // thrown.
            currentFragment = fragmentSwitcher.replaceFragment(AlbumDetailContainerFragment.class.getCanonicalName(), R.id.main, bundle, false);
            topBarViews.badge.setOnClickListener(ActivityClickListener.create(this));
        } catch (Exception e) {
            Logger.error(LOG_TAG, e);
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    // Lets the listener class reach the private click handler.
    static void callOnBackClicked(AlbumDetailContainerActivity activity, View view) {
        activity.onBackClicked(view);
    }
}
