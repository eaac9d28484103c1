/*
 * Hosts PostGalleryFragment in a top-bar screen. createIntent passes args to the base class's
 * buildIntent together with the fragment class and this activity class.
 */
package com.tortatix.app.picisx.ui.gallery.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortatix.app.picisx.core.lifecycle.AbstractSwipeTopBarActivity;

/**
 * 发布多张照片
 */
public class PostGalleryActivity extends AbstractSwipeTopBarActivity {

    public static Intent createIntent(Context context, Bundle args){
        return buildIntent(context,PostGalleryFragment.class,args,PostGalleryActivity.class);
    }
}
