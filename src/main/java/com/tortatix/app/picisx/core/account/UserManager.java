/*
 * Subclass with a private constructor, so getInstance returns this type. It adds no behaviour, and
 * each call builds a new instance over UserSession.
 */
package com.tortatix.app.picisx.core.account;

import android.content.Context;

/**
 * The login screens' name for core.user.UserManager.
 */
public class UserManager extends com.tortatix.app.picisx.core.user.UserManager {

    private UserManager(Context context) {
        super(context);
    }

    public static UserManager getInstance(Context context) {
        return new UserManager(context);
    }
}
