/*
 * Looks up a menu row's icon, title, divider and second title by fixed ids once; any id missing
 * from the row leaves that field null.
 */
package com.tortatix.app.picisx.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;

public class MenuItemHolder {
    public ImageView icon;
    public TextView title;
    public View divider;
    public TextView titleSecond;

    public MenuItemHolder(View item) {
        icon = (ImageView) item.findViewById(R.id.menu_icon);
        title = (TextView) item.findViewById(R.id.menu_title);
        divider = item.findViewById(R.id.menu_divider);
        titleSecond = (TextView) item.findViewById(R.id.menu_title_second);
    }
}
