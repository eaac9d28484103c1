/*
 * Shared constants: the id and title of the extra tag that TagCache puts first in the user's tag
 * list, an invalid-id marker, and string keys grouped under BundleKeys.
 */
package com.tortatix.app.picisx.core;

import java.util.concurrent.TimeUnit;

public class AppConstants {
    // TimeStamp constants
    public static final long ONE_SECOND_NANOS = TimeUnit.SECONDS.toNanos(1);
    /**
     * TagCache builds an AlbumTag from LATEST_TAG_ID and this title and inserts it at index 0 of
     * each usr/subscribes reply before comparing that reply with the stored list.
     */
    public static final String LATEST_TAG_TITLE = "最新";
    public static final int LATEST_TAG_ID = -47;

    public static final int INVALID_ID = -100;

    /**
     * A value is found only under the exact literal it was stored with, so changing one of these
     * strings separates writers from readers.
     */
    public final class BundleKeys {
        public static final String KEY_FRAGMENT_NAME = "fragmentName";
        public static final String KEY_FRAGMENT_BUNDLE = "fragmentBundle";
        public static final String KEY_FRAGMENT_TAB = "fragmentTab";
        public static final String KEY_HAS_PRE_FRAGMENT = "hasPreFragment";
        public static final String KEY_TAG = "tag";
        public static final String KEY_TAG_ID = "tagId";
        public static final String KEY_ALBUM_DETAIL = "albumDetail";
        public static final String KEY_NEW_MESSAGE_COUNT = "newMessageCount";
        public static final String KEY_POSITION = "position";
        public static final String KEY_SUBSCRIBE_ID = "subscribeId";
        public static final String KEY_FROM_COMMENT = "fromComment";
        public static final String KEY_SELECTED_SUB_ID = "selectedSubId";
        public static final String KEY_IN_PAGER_POSITION = "inPagerPosition";
    }
}
