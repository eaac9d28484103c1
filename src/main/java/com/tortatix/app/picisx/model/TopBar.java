/*
 * Plain holder for a top bar's title, drawable resource id and right-button click handler.
 */
package com.tortatix.app.picisx.model;

import android.support.annotation.DrawableRes;
import android.view.View;

public class TopBar {
    public String title;
    @DrawableRes
    public int resId;
    public View.OnClickListener onRightClickListener;
}
