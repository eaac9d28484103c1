/*
 * Forwards a click to the activity's onBackClicked, which calls onBackPressed, so the current
 * fragment may intercept it; it holds the activity strongly.
 */
package com.tortatix.app.picisx.core.lifecycle;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private final TopBarTemplateActivity activity;

    private BackClickListener(TopBarTemplateActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(TopBarTemplateActivity activity) {
        return new BackClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onBackClicked(v);
    }
}
