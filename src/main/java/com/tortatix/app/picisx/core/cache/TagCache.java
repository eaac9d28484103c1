/*
 * Holds two tag lists in memory, all tags and the user's subscribed tags, each handed out as an
 * unmodifiable view. An empty list is filled from AppPreferences, falling back to a bundled asset
 * JSON that is then saved to AppPreferences, and a remote request is started through ApiClient.
 * The callbacks replace the lists with server data, save them and post a TaggedPair with tag 6 on
 * RxBus. saveMyTags stores the user's edits and, when logged in, records a SubscribeSync in
 * DirtyManager.
 */
package com.tortatix.app.picisx.core.cache;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.core.AppConstants;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.core.sync.DirtyManager;
import com.tortatix.app.picisx.core.sync.SubscribeSync;
import com.tortatix.app.picisx.model.AlbumTag;
import com.tortatix.app.picisx.model.net.TagWrapper;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.app.picisx.util.JsonUtils;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.customview.util.Logger;
import com.tortatix.customview.util.ResourceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class TagCache {

    private static final String TAG = TagCache.class.getSimpleName();

    private static final int DEFAULT_FLAG = 1;

    private Context context;

    private AppPreferences store;

    /**
     * CopyOnWriteArrayList, so iterating allTags or its view works on a snapshot while a callback
     * replaces the contents.
     */
    private List<AlbumTag> allTags, 
                           allTagsView;
    /**
     * A plain ArrayList, changed by the callbacks and by saveMyTags.
     */
    private List<AlbumTag> myTags, 
                           myTagsView;

    /**
     * Only ever assigned true, so each loadMyTags call requests usr/subscribes whenever the user
     * is logged in.
     */
    private boolean needsRefresh = true;

    TagCache(Context context) {
        this.context = context;
        allTags = new CopyOnWriteArrayList<>();
        allTagsView = Collections.unmodifiableList(allTags);
        myTags = new ArrayList<>();
        myTagsView = Collections.unmodifiableList(myTags);
        store = AppPreferences.getInstance(context);
    }

    public List<AlbumTag> getAllTags() {
        // Local loading runs only while allTags is empty; later calls only check the age of the
        // stored update time.
        if (allTags.size() == 0) {
            TagWrapper tags = store.getAllTag();

            if (tags == null || CommonUtils.isCollectionEmpty(tags.list)) {
                // 采用预置数据
                String defaultJson = ResourceHelper.readAsset(context, "default_all_subscribes.json");
                // Saving the asset text lets later reads find it in AppPreferences instead of the
                // asset.
                store.setAllTagJson(defaultJson);
                tags = JsonUtils.fromJson(defaultJson, new TypeToken<TagWrapper>() {
                }.getType());
            }

            if (tags != null) {
                allTags.addAll(tags.list);
            }

            // Trigger loading remote tags
            this.fetchAllTagsRemote();
        }
        else if (System.currentTimeMillis() - store.getTagUpdateTime() >= TimeUnit.DAYS.toMillis(1)) {
            // One day is TimeUnit.DAYS.toMillis(1) = 86,400,000 ms, compared against
            // System.currentTimeMillis() values, which a reboot does not restart.
            fetchAllTagsRemote();
        }

        return allTagsView;
    }

    /**
     * Sends pub/tags with an empty form body; the reply is handled by allTagsCallback.
     */
    private void fetchAllTagsRemote() {
        FormEncodingBuilder reqParams = new FormEncodingBuilder();
        ApiClient.getInstance(context).request(null, "pub/tags",
                reqParams.build(), new TypeToken<ApiResult<TagWrapper>>() {
                }, allTagsCallback);
    }

    public List<AlbumTag> getMyTags() {
        return this.loadMyTags(false);
    }

    /**
     * Local and asset data are read only when myTags is empty; a remote fetch follows when forced,
     * when needsRefresh is set, or when myTags is still empty.
     */
    public List<AlbumTag> loadMyTags(boolean forceLoadRemote) {
        if (CommonUtils.isCollectionEmpty(myTags)) {
            // Try to get local cached data
            TagWrapper tags = store.getSubscribe();

            if (tags == null || CommonUtils.isCollectionEmpty(tags.list)) {
                // 采用预置数据
                String jsonContent = ResourceHelper.readAsset(context, "default_my_subs.json");
                // As with all tags, the asset text is written to AppPreferences.
                store.setSubscribeJson(jsonContent);

                tags = JsonUtils.fromJson(jsonContent, new TypeToken<TagWrapper>() {
                }.getType());
            }

            if (tags != null && !CommonUtils.isCollectionEmpty(tags.list)) {
                myTags.addAll(tags.list);
            }

        }

        if (forceLoadRemote || needsRefresh || CommonUtils.isCollectionEmpty(myTags)) {
            fetchMyTagsRemote();
        }

        return myTagsView;
    }

    /**
     * A logged-out user gets no request, so myTags keeps the local or asset list.
     */
    private void fetchMyTagsRemote() {
        UserSession session = UserSession.getInstance(context);
        if (session.isLoggedIn()) {
            FormEncodingBuilder reqParams = new FormEncodingBuilder();
            ApiClient.getInstance(context).request(null, "usr/subscribes",
                    reqParams.build(), new TypeToken<ApiResult<TagWrapper>>() {
                    }, myTagsCallback);
        }
    }

    private ResultListener<TagWrapper> myTagsCallback = new ResultListener<TagWrapper>() {
        @Override
        public boolean onFailure(int errorCode, String msg) {
            Logger.error(TAG, "fail : code = " + errorCode + ", msg =" + msg);

            return true;
        }

        @Override
        public void onSuccess(TagWrapper reply) {
            Logger.debug(TAG, "suc : obj = " + reply);
            if (reply != null && !CommonUtils.isCollectionEmpty(reply.list)) {
                // The user's own tags have come, so a first pub/tags answered after them adds no
                // default tags behind them.
                store.setFirstGetSub(false);
                // Prepend '最新' for my tags first place
                AlbumTag tag = new AlbumTag(AppConstants.LATEST_TAG_ID, AppConstants.LATEST_TAG_TITLE);
                // The inserted tag takes part in the comparison below and in what is saved, so the
                // stored list also begins with it.
                reply.list.add(0, tag);

                // Replace local data with data returned from service
                if (!(CommonUtils.isSameList(reply.list, myTags))) {
                    // check subscribe dirty
                    if (!DirtyManager.getInstance(context).isSubscribesDirty()) {
                        // Runs only when DirtyManager reports no pending subscribe edits;
                        // otherwise the server list is dropped and the unsynced local changes
                        // stay.
                        myTags.clear();
                        myTags.addAll(reply.list);
                        store.setSubscribe(new TagWrapper(myTags, myTags.size()));
                        // Tag 6 with false is the same event allTagsCallback posts after adding
                        // default tags.
                        RxBus.getInstance().post(new TaggedPair<Boolean>(6, false));
                    }
                }
            }

            needsRefresh = true;
        }
    };

    private ResultListener<TagWrapper> allTagsCallback = new ResultListener<TagWrapper>() {
        @Override
        public boolean onFailure(int errorCode, String msg) {
            // ignore
            return true;
        }

        @Override
        public void onSuccess(TagWrapper reply) {
            if (reply != null && reply.list != null) {
                // Save allTags data
                if (!CommonUtils.isSameComparableList(reply.list, allTags)) {
                    store.setAllTag(reply);
                    store.setTagUpdateTime(System.currentTimeMillis());
                    allTags.clear();
                    allTags.addAll(reply.list);
                }
            }

            // 如果是第一次获取全部标签，则把默认的标签顺便获取回来
            if (store.isFirstGetSub()) {
                // Runs on the first success even when the reply is null, unless usr/subscribes
                // answered first. The defaults are appended to whatever myTags already holds.
                myTags.addAll(getDefaultMyTags());
                // The merged list and its size replace the stored subscribe data.
                store.setSubscribe(new TagWrapper(myTags, myTags.size()));
                store.setFirstGetSub(false);

                // 更新 UI
                RxBus.getInstance().post(new TaggedPair<Boolean>(6, false));
            }
        }
    };

    /**
     * A null or empty list changes nothing. myTags is cleared first, so upserting only collapses
     * duplicates inside tags: a later equal tag replaces the earlier one in place.
     */
    public void saveMyTags(List<AlbumTag> tags) {
        if (!CommonUtils.isCollectionEmpty(tags)) {
            myTags.clear();
            upsertTags(tags);
            store.setSubscribe(new TagWrapper(tags, tags.size()));

            boolean logged = UserSession.getInstance(context).isLoggedIn();
            // Record saving for later sync
            if (logged) {
                // Logged-out edits are saved locally only, with nothing queued for the server.
                DirtyManager.getInstance(context).saveSync(new SubscribeSync(tags));
            }
        }
    }

    private void upsertTags(List<AlbumTag> tags) {
        for (AlbumTag tag : tags) {
            upsertTag(tag);
        }
    }

    /**
     * Matching uses AlbumTag equality through indexOf; a match keeps its position, so order
     * follows first appearance.
     */
    private void upsertTag(AlbumTag tag) {
        int idx = myTags.indexOf(tag);
        if (idx < 0) {
            myTags.add(tag);
        } else {
            myTags.set(idx, tag);
        }
    }

    /**
     * allTags and its stored copy are untouched.
     */
    public void clearMyTags() {
        myTags.clear();
        store.clearSubscribe();
    }

    /**
     * Calls getAllTags, which may start another pub/tags request when allTags is empty or the
     * stored update time is a day old. Example: of three tags with isDefault true, false, true,
     * the first and third are returned in that order.
     */
    private List<AlbumTag> getDefaultMyTags() {
        List<AlbumTag> allTagList = this.getAllTags();

        List<AlbumTag> defaultAlbumTags = new ArrayList<>();
        for (AlbumTag tag : allTagList) {
            if (tag.isDefault) {
                defaultAlbumTags.add(tag);
            }
        }

        return defaultAlbumTags;
    }
}
