/*
 * Holds the current user and login state for the app as a singleton. The user is read lazily from
 * AppPreferences' stored JSON and cached in memory. login and logout clear caches, update both the
 * memory and stored copies, preload caches again and post a TaggedPair with tag 6 on RxBus. A
 * pending user, set during a login in progress, supplies the token until login finishes or it is
 * cleared.
 */
package com.tortatix.app.picisx.core.util;

import android.content.Context;

import com.syvetro.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.tortatix.app.picisx.util.JsonUtils;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.sync.DirtyManager;
import com.tortatix.app.picisx.model.User;

import java.lang.reflect.Type;

public class UserSession {

    private static UserSession instance;
    private User user;
    /**
     * A user whose login is not finished yet (acc/login or acc/register done, usr/info pending);
     * its token is the one sent meanwhile.
     */
    private User pendingUser;
    private Context appContext;

    private UserSession(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static synchronized UserSession getInstance(Context context) {
        if (instance == null) {
            instance = new UserSession(context);
        }
        return instance;
    }

    public boolean isLoggedIn() {
        // The first call parses the stored JSON and caches it; later calls use the cached user.
        if (user == null) {
            String userInfo = AppPreferences.getInstance(appContext).getUserInfo();
            if (StringUtils.isEmpty(userInfo)) {
                return false;
            }
            Type type = new TypeToken<User>(){}.getType();
            user = JsonUtils.fromJson(userInfo, type);
            // Unparseable JSON counts as logged out, and user stays null, so the next call parses
            // again.
            if (user == null) {
                return false;
            }
        }
        // A stored user counts as logged in only if its hasLogin flag is set.
        return user.isHasLogin();
    }

    public User getUser() {
        if (user == null) {
            String userInfo = AppPreferences.getInstance(appContext).getUserInfo();
            if (StringUtils.isEmpty(userInfo)) {
                // Returns null when nothing is stored.
                return null;
            }
            Type type = new TypeToken<User>(){}.getType();
            user = JsonUtils.fromJson(userInfo, type);
        }
        return user;
    }

    public void login(User user) {
        CacheManager.getInstance(appContext).clearAll();
        pendingUser = null;
        // The flag is set before saving, so the stored JSON and later isLoggedIn reads report
        // logged in.
        user.setHasLogin(true);
        AppPreferences.getInstance(appContext).saveUser(user);
        this.user = user;
        // Runs after this.user is set, so firstGetSubKey builds the key from the new uid.
        AppPreferences.getInstance(appContext).setFirstGetSub(true);
        // Preloads after the new user is in place, so the reloaded caches follow the logged-in
        // state.
        CacheManager.getInstance(appContext).preloadAll();
        RxBus.getInstance().post(new TaggedPair(6, false));
    }

    public void logout() {
        CacheManager.getInstance(appContext).clearAll();
        DirtyManager.getInstance(appContext).clearAll();
        this.user = null;
        pendingUser = null;
        // The stored copy is removed before preloading; otherwise isLoggedIn would read the old
        // user back from preferences.
        AppPreferences.getInstance(appContext).clearUser();
        CacheManager.getInstance(appContext).preloadAll();
        RxBus.getInstance().post(new TaggedPair(6, false));
    }

    /**
     * Keeps local edits of the logged-in user.
     */
    public void saveUser(User user) {
        // hasLogin is not touched here, so the login state follows whatever flag the passed user
        // carries.
        AppPreferences.getInstance(appContext).saveUser(user);
        this.user = user;
    }

    public void setPendingUser(User user) {
        pendingUser = user;
    }

    public void clearPendingUser() {
        pendingUser = null;
    }

    public String getToken() {
        if (pendingUser != null) {
            // A pending user's token wins even over a logged-in user's.
            return pendingUser.getToken();
        }
        // Returns an empty string when no one is logged in.
        return isLoggedIn() ? (user == null ? "" : user.getToken()) : "";
    }

    public String getUid() {
        // Empty string when no user is stored; otherwise the user's uid field as stored.
        return getUser() == null ? "" : getUser().uid;
    }
}
