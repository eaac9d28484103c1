/*
 * Plain container of public references to a root view and its cover, title, badge and divider
 * views, with no behavior of its own.
 */
package com.tortatix.app.picisx.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    public View root;

    public ImageView cover;

    public TextView title;

    public ImageView badge;

    public View divider;
}
