/*
 * Each getInstance call builds a new wrapper over UserSession.getInstance(context). saveSession
 * and isLoggedIn forward to it, while requireLogin only opens LoginDialogFragment and leaves the
 * session alone.
 */
package com.tortatix.app.picisx.core.account;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.ui.usercenter.login.LoginDialogFragment;

/**
 * Login state as the login and message screens name it; handed on to UserSession.
 */
public class AccountSession {

    private final UserSession session;

    private AccountSession(Context context) {
        session = UserSession.getInstance(context);
    }

    public static AccountSession getInstance(Context context) {
        return new AccountSession(context);
    }

    public void saveSession(User user) {
        session.login(user);
    }

    public boolean isLoggedIn() {
        return session.isLoggedIn();
    }

    /**
     * Shows the login dialog over the fragment's screen.
     */
    public void requireLogin(Fragment fragment) {
        // Uses the fragment's own FragmentManager, so the fragment must be attached; LoginDialog
        // is the tag of the shown dialog.
        new LoginDialogFragment().show(fragment.getFragmentManager(), "LoginDialog");
    }
}
