/*
 * Treats two clicks on one view within AppConstants.ONE_SECOND_NANOS as a double click and posts a
 * TaggedPair with tag 8 and no payload on the shared RxBus.
 */
package com.tortatix.app.picisx.core.listener;

import android.view.View;

import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.app.picisx.core.AppConstants;

public class DoubleClickListener implements View.OnClickListener {
    long lastClickTime;

    @Override
    public void onClick(View v) {
        long clickTime = System.nanoTime();
        if (clickTime - lastClickTime <= AppConstants.ONE_SECOND_NANOS) {
            RxBus.getInstance().post(new TaggedPair(8, null));
        }
        // The time is stored on every click, so three quick clicks post twice: the second and the
        // third each land inside the window.
        lastClickTime = clickTime;
    }
}
