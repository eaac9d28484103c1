/*
 * Wraps one private SharedPreferences file as a process-wide singleton with typed getters and
 * setters for user JSON, tag and subscription JSON, settings toggles, update state and per-item
 * flags. Objects are stored as JSON through JsonUtils with Gson TypeTokens. Several keys depend on
 * UserSession's login state, and UserSession in turn reads the stored user from here.
 */
package com.tortatix.app.picisx.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.brimemex.upgrade.UpgradeManager;
import com.tortatix.app.picisx.util.JsonUtils;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.model.net.TagWrapper;

import java.lang.reflect.Type;

public class AppPreferences {

    private static AppPreferences instance;
    private SharedPreferences preferences;
    /**
     * A single editor serves every write, and each setter calls commit(), which writes
     * synchronously; the boolean result is ignored.
     */
    private SharedPreferences.Editor editor;
    private Context appContext;

    private static final String PREF_FILE_NAME = "common";
    private static final String USER_INFO_KEY = "user_info";
    private static final String NEW_MESSAGE_COUNT_KEY = "new_message_count";
    private static final String ALL_TAG_KEY = "all_tag";
    private static final String SUBSCRIBE_KEY = "subscribe";
    private static final String SUBSCRIBE_ANONYMOUS_KEY = "subscribe_anonymous";
    private static final String LOAD_MORE_AUTO_KEY = "is_load_more_auto";
    private static final String LOAD_GIF_AUTO_KEY = "is_load_gif_auto";
    private static final String RECEIVE_MESSAGE_KEY = "is_receive_message";
    private static final String TAG_UPDATE_TIME_KEY = "get_tag_update_time";
    private static final String ENTER_HOME_COUNT_KEY = "enter_home_count";
    private static final String SCROLL_TIP_DISPLAYED_KEY = "scroll_tip_displayed";
    private static final String LATEST_VERSION_NAME_KEY = "latest_version_name";
    private static final String CHECK_UPDATE_STATE_KEY = "check_update_state";
    private static final String FIRST_GET_SUB_KEY = "is_first_get_sub";
    private static final String FAVOR_ID_KEY = "favor_id_key";
    private static final String SCAN_TAG_CONTENT_KEY = "scan_tag_content";

    private AppPreferences(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity
        // passed in.
        appContext = context.getApplicationContext();
        preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static synchronized AppPreferences getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public void saveUser(User user) {
        Type type = new TypeToken<User>(){}.getType();
        String json = JsonUtils.toJson(user, type);
        // The whole user is stored as one JSON string; getUserInfo returns it raw, and UserSession
        // parses it.
        editor.putString(USER_INFO_KEY, json).commit();
    }

    public String getUserInfo() {
        return preferences.getString(USER_INFO_KEY, null);
    }

    public void clearUser() {
        editor.remove(USER_INFO_KEY).commit();
    }

    public void setNewMessageCount(int newCount) {
        editor.putInt(NEW_MESSAGE_COUNT_KEY, newCount).commit();
    }

    public int getNewMessageCount() {
        return preferences.getInt(NEW_MESSAGE_COUNT_KEY, 0);
    }

    public void clearNewMessageCount() {
        editor.remove(NEW_MESSAGE_COUNT_KEY).commit();
    }

    /**
     * Stores the string as given, with no parsing; getAllTag parses it on read.
     */
    public void setAllTagJson(String json) {
        editor.putString(ALL_TAG_KEY, json).commit();
    }

    public void setAllTag(TagWrapper allTag) {
        Type type = new TypeToken<TagWrapper>(){}.getType();
        String json = JsonUtils.toJson(allTag, type);
        editor.putString(ALL_TAG_KEY, json).commit();
    }

    public TagWrapper getAllTag() {
        String json = preferences.getString(ALL_TAG_KEY, null);
        Type type = new TypeToken<TagWrapper>(){}.getType();
        return JsonUtils.fromJson(json, type);
    }

    /**
     * Removes only the logged-in key; the anonymous subscription stays.
     */
    public void clearSubscribe() {
        editor.remove(SUBSCRIBE_KEY).commit();
    }

    public void setSubscribe(TagWrapper subscribe) {
        // The key is chosen by login state at call time, so logged-in and anonymous subscriptions
        // are kept apart, and logging in or out switches which one the getters read.
        String key = UserSession.getInstance(appContext).isLoggedIn() ? SUBSCRIBE_KEY : SUBSCRIBE_ANONYMOUS_KEY;
        Type type = new TypeToken<TagWrapper>(){}.getType();
        String json = JsonUtils.toJson(subscribe, type);
        editor.putString(key, json).commit();
    }

    public void setSubscribeJson(String subscribe) {
        String key = UserSession.getInstance(appContext).isLoggedIn() ? SUBSCRIBE_KEY : SUBSCRIBE_ANONYMOUS_KEY;
        editor.putString(key, subscribe).commit();
    }

    public TagWrapper getSubscribe() {
        String key = UserSession.getInstance(appContext).isLoggedIn() ? SUBSCRIBE_KEY : SUBSCRIBE_ANONYMOUS_KEY;
        String json = preferences.getString(key, null);
        Type type = new TypeToken<TagWrapper>(){}.getType();
        return JsonUtils.fromJson(json, type);
    }

    public void setLoadMoreAuto(boolean isAuto) {
        editor.putBoolean(LOAD_MORE_AUTO_KEY, isAuto).commit();
    }

    public void setLoadGifAuto(boolean isAuto) {
        editor.putBoolean(LOAD_GIF_AUTO_KEY, isAuto).commit();
    }

    public void setReceiveMessage(boolean isReceive) {
        editor.putBoolean(RECEIVE_MESSAGE_KEY, isReceive).commit();
    }

    public boolean isLoadMoreAuto() {
        // Both auto-load toggles default to false when unset.
        return preferences.getBoolean(LOAD_MORE_AUTO_KEY, false);
    }

    public boolean isLoadGifAuto() {
        return preferences.getBoolean(LOAD_GIF_AUTO_KEY, false);
    }

    public boolean isReceiveMessage() {
        // Receiving messages defaults to true when unset.
        return preferences.getBoolean(RECEIVE_MESSAGE_KEY, true);
    }

    public void setTagUpdateTime(long updateTime) {
        editor.putLong(TAG_UPDATE_TIME_KEY, updateTime).commit();
    }

    public long getTagUpdateTime() {
        // Returns 0 when no update time has been saved.
        return preferences.getLong(TAG_UPDATE_TIME_KEY, 0L);
    }

    public void setScrollTipDisplayed(boolean isDisplayed) {
        editor.putBoolean(SCROLL_TIP_DISPLAYED_KEY, isDisplayed).commit();
    }

    public boolean isScrollTipDisplayed() {
        return preferences.getBoolean(SCROLL_TIP_DISPLAYED_KEY, false);
    }

    public void setLatestVersionName(String latestVersionName) {
        editor.putString(LATEST_VERSION_NAME_KEY, latestVersionName).commit();
    }

    public String getLatestVersionName() {
        return preferences.getString(LATEST_VERSION_NAME_KEY, null);
    }

    public void setCheckUpdateState(int checkUpdateState) {
        editor.putInt(CHECK_UPDATE_STATE_KEY, checkUpdateState).commit();
    }

    public int getCheckUpdateState() {
        // Falls back to the NotNeedUpadte type code when no state has been saved.
        return preferences.getInt(CHECK_UPDATE_STATE_KEY, UpgradeManager.CheckUpdateState.NotNeedUpadte.typeCode);
    }

    public void setFirstGetSub(boolean isFirst) {
        String key = firstGetSubKey();
        editor.putBoolean(key, isFirst).commit();
    }

    // logged-in users get a per-uid key
    @NonNull
    private String firstGetSubKey() {
        // Example: a logged-in uid "42" gives "is_first_get_sub42", while all anonymous use shares
        // the plain key.
        return UserSession.getInstance(appContext).isLoggedIn() ? FIRST_GET_SUB_KEY + UserSession.getInstance(appContext).getUid() : FIRST_GET_SUB_KEY;
    }

    public boolean isFirstGetSub() {
        String key = firstGetSubKey();
        // Defaults to true, so each uid counts as a first fetch until set to false.
        return preferences.getBoolean(key, true);
    }

    public void setFavorId(String favorId) {
        editor.putString(FAVOR_ID_KEY, favorId).commit();
    }

    public String getFavorId() {
        // Returns an empty string, not null, when unset.
        return preferences.getString(FAVOR_ID_KEY, "");
    }

    public void clearFavorId() {
        editor.remove(FAVOR_ID_KEY).commit();
    }

    public void setScanTagContent(String tagContent) {
        // Writes one long per distinct content under the prefix plus the content, holding the
        // current wall-clock millis; nothing in this class removes these keys.
        editor.putLong(SCAN_TAG_CONTENT_KEY + tagContent, System.currentTimeMillis()).commit();
    }

    public long getScanTagContent(String tagContent) {
        // 0 means this content has no recorded time.
        return preferences.getLong(SCAN_TAG_CONTENT_KEY + tagContent, 0L);
    }
}
