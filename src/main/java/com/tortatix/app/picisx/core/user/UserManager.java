/*
 * Every method is one call on the UserSession looked up in the constructor. The constructor is
 * protected so the account package's subclass can reuse it, and each getInstance builds a new
 * wrapper.
 */
package com.tortatix.app.picisx.core.user;

import android.content.Context;

import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.model.User;

/**
 * The account screens' name for UserSession; every call is handed on to it.
 */
public class UserManager {

    private final UserSession session;

    protected UserManager(Context context) {
        session = UserSession.getInstance(context);
    }

    public static UserManager getInstance(Context context) {
        return new UserManager(context);
    }

    public User getUser() {
        return session.getUser();
    }

    public String getUserId() {
        return session.getUid();
    }

    public boolean isLoggedIn() {
        return session.isLoggedIn();
    }

    public void login(User user) {
        session.login(user);
    }

    public void logout() {
        session.logout();
    }

    public void saveUser(User user) {
        session.saveUser(user);
    }

    /**
     * Holds the user whose token usr/info needs before the login is finished.
     */
    public void setPendingUser(User user) {
        session.setPendingUser(user);
    }

    public void clearPendingUser() {
        session.clearPendingUser();
    }

    /**
     * An alias of setPendingUser, not of login: the user is only held as pending.
     */
    public void setUser(User user) {
        setPendingUser(user);
    }

    public void updateUser(User user) {
        saveUser(user);
    }

    /**
     * Only clears the pending user; logout is the call that ends a session.
     */
    public void clearUser() {
        clearPendingUser();
    }
}
