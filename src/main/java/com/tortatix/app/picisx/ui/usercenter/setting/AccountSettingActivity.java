/*
 * Hosts AccountSettingFragment and routes the results of avatar picking. A camera shot or a picked
 * photo is sent to cropping, and the result with request code 69 posts bus event 29, which
 * AccountSettingFragment handles by uploading the avatar. Only RESULT_OK results are acted on, and
 * every result is passed to the superclass first.
 */
package com.tortatix.app.picisx.ui.usercenter.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.tortatix.app.picisx.util.AvatarHelper;
import com.tortatix.app.picisx.util.CollectionUtils;
import com.tortatix.app.picisx.util.ImagePicker;
import com.tortatix.app.picisx.util.event.BusEvent;
import com.tortatix.app.picisx.util.event.EventBus;
import com.tortatix.app.picisx.core.lifecycle.AbstractSwipeTopBarActivity;
import com.tortatix.customview.util.LogUtil;

import java.io.File;

public class AccountSettingActivity extends AbstractSwipeTopBarActivity {
    private static final String TAG = AccountSettingActivity.class.getSimpleName();

    /**
     * The caller's args bundle travels in the intent under the extra key "fragmentBundle".
     */
    public static Intent createIntent(Context context, Bundle args) {
        Intent intent = new Intent(context, AccountSettingActivity.class);
        intent.putExtra("fragmentBundle", args);
        return intent;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // Any exception while attaching the fragment or wiring the back button is only logged, and
        // the activity is not finished.
        try {
            String fragmentTag = AccountSettingFragment.class.getCanonicalName();
            // The fragment's canonical class name doubles as its tag, and savedInstanceState is
            // passed so attachFragment can take the recreated state into account.
            contentFragment = attachFragment(fragmentTag, savedInstanceState);
            // The top bar's back button goes through onBackPressed, so it behaves like the system
            // back key.
            topBar.backButton.setOnClickListener(this::onBackClick);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs before the RESULT_OK check, so the base class sees cancelled and failed
        // results as well.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Both image sources crop into the same AvatarHelper.cropPath, and the crop's own
            // result comes back here as request code 69.
            switch (requestCode) {
                case ImagePicker.REQUEST_CAMERA:
                    // A camera shot is cropped from the fixed AvatarHelper.avatarPath file.
                    CollectionUtils.startCrop(this,
                                      Uri.fromFile(new File(AvatarHelper.avatarPath)),
                                      AvatarHelper.cropPath);
                    break;

                case ImagePicker.REQUEST_PICK:
                    // A picked photo takes the image address from the result intent, so data must be
                    // present.
                    CollectionUtils.startCrop(this, data.getData(), AvatarHelper.cropPath);
                    break;

                // This case only posts event 29, and AccountSettingFragment.onEvent does the
                // upload with its current user and avatar view.
                case 69:
                    //通知本界面头像刷新
                    EventBus.getInstance().post(new BusEvent(29));
                    break;

                default:
                    break;
            }
        }
    }

}
