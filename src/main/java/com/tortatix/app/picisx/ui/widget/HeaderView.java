/*
 * Only the Context constructor exists, so instances are created in code.
 */
package com.tortatix.app.picisx.ui.widget;

import android.content.Context;

/**
 * {@link RefreshHeaderView} under the name some screens use.
 */
public class HeaderView extends RefreshHeaderView {

    public HeaderView(Context context) {
        super(context);
    }
}
