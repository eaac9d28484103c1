package com.tortatix.app.picisx.core.session;

import android.content.Context;

/**
 * The message screens' name for core.account.AccountSession.
 */
public class AccountSession extends com.tortatix.app.picisx.core.account.AccountSession {

    private AccountSession(Context context) {
        super(context);
    }

    public static AccountSession getInstance(Context context) {
        return new AccountSession(context);
    }
}
