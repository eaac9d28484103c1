/*
 * Opens AccountSettingActivity's screen under its own class, passing isNew in the arguments
 * bundle.
 */
package com.tortatix.app.picisx.ui.usercenter.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The "complete your profile" screen opened after a registration or a first social login: the
 * account rows (avatar, nickname, gender, signature) of AccountSettingActivity, with its avatar
 * picking and cropping.
 */
public class UserInfoCompleteActivity extends AccountSettingActivity {

    /**
     * @param isNew true when the account was just created; handed to the fragment as "isNew"
     */
    public static Intent createIntent(Context context, boolean isNew) {
        Bundle args = new Bundle();
        args.putBoolean("isNew", isNew);
        // setClass replaces the target class of the parent's intent, so the same extras launch
        // this activity instead.
        return createIntent(context, args).setClass(context, UserInfoCompleteActivity.class);
    }
}
