package com.tortatix.app.picisx.model;

import android.support.a.m;
import android.view.View;

/**
 * Plain holder with no serialization annotations or logic.
 */
public class TopBar {
    public String title;
    @m
    public int resId;
    public View.OnClickListener onRightClickListener;
}
