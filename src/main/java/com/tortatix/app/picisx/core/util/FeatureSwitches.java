/*
 * Keeps in-memory copies of the auto-load GIF, auto-load-more and receive-message settings. They
 * are read once from AppPreferences when the singleton is built, and each setter updates the copy
 * and persists it. Two static flags are shared with other code: forceEnabled turns on GIF and
 * load-more regardless of the settings, and autoPlayed is cleared here whenever GIF loading is
 * off. Named string flags live only in memory.
 */
package com.tortatix.app.picisx.core.util;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class FeatureSwitches {

    private static FeatureSwitches instance;
    /**
     * Static, so it is read and written without the singleton; the constructor and setLoadGifAuto
     * reset it.
     */
    public static boolean autoPlayed = false;
    public static boolean forceEnabled = false;

    private Context appContext;
    private boolean loadMoreAuto;
    private boolean loadGifAuto;
    private boolean receiveMessage;

    /**
     * Kept only in memory, so flags vanish when the process ends.
     */
    private Set<String> flags = new HashSet<>();

    private FeatureSwitches(Context context) {
        appContext = context.getApplicationContext();
        loadMoreAuto = AppPreferences.getInstance(appContext).isLoadMoreAuto();
        loadGifAuto = AppPreferences.getInstance(appContext).isLoadGifAuto();
        receiveMessage = AppPreferences.getInstance(appContext).isReceiveMessage();
        // Building the singleton clears autoPlayed, even if other code had set it earlier.
        autoPlayed = false;
    }

    public static synchronized FeatureSwitches getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureSwitches(context);
        }
        return instance;
    }

    public boolean isGifEnabled() {
        // forceEnabled overrides a false setting, but does not change the stored value.
        return loadGifAuto || forceEnabled;
    }

    public void setLoadGifAuto(boolean flag) {
        loadGifAuto = flag;
        AppPreferences.getInstance(appContext).setLoadGifAuto(loadGifAuto);
        if (!loadGifAuto) {
            // Switching GIF loading off clears autoPlayed; switching it on leaves it unchanged.
            autoPlayed = false;
        }
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreAuto || forceEnabled;
    }

    public void setLoadMoreAuto(boolean flag) {
        loadMoreAuto = flag;
        AppPreferences.getInstance(appContext).setLoadMoreAuto(loadMoreAuto);
    }

    public boolean isReceiveMessageEnabled() {
        return receiveMessage;
    }

    public void setReceiveMessage(boolean flag) {
        receiveMessage = flag;
        AppPreferences.getInstance(appContext).setReceiveMessage(receiveMessage);
    }

    public boolean hasFlag(String flag) {
        return flags.contains(flag);
    }

    public void addFlag(String flag) {
        flags.add(flag);
    }
}
