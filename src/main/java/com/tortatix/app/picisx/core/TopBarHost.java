/*
 * Single accessor contract through which fragments reach the host activity's TitleBarViews.
 */
package com.tortatix.app.picisx.core;

/**
 * An activity that shows the shared top bar and hands it to its fragments.
 */
public interface TopBarHost {
    TitleBarViews getTopBarViews();
}
