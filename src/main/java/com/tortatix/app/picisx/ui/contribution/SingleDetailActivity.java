/*
 * Opens an activity that hosts AlbumDetailContainerFragment and passes the caller's bundle along
 * in the fragmentBundle extra.
 */
package com.tortatix.app.picisx.ui.contribution;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.ui.detail.AlbumDetailContainerFragment;

/**
 * Album Detail
 * Hosts the album detail fragment.
 */
public class SingleDetailActivity extends TopBarTemplateActivity {


    /**
     * The fragment is named by its canonical class name in the fragmentName extra.
     */
    public static void startDetail(Context context,Bundle args){
        Intent intent = new Intent(context,SingleDetailActivity.class);
        intent.putExtra("fragmentName", AlbumDetailContainerFragment.class.getCanonicalName());
        intent.putExtra("fragmentBundle", args);
        context.startActivity(intent);
    }
}
