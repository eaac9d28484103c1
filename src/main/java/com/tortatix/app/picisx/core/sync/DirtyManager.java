/*
 * Keeps a queue of local changes that still have to reach the server, such as subscriptions, likes
 * and profile fields. The queue is mirrored in a private SharedPreferences file named "dirty" and
 * in an in-memory map filled from it once, in the constructor. Each entry's key is tag, colon,
 * record key, and the tag part decides both how the stored JSON is parsed back and which service
 * and form fields makeSyncCall sends. saveSync writes to both stores and then tries to send,
 * syncToNet sends no more entries than ApiClient's remaining quota, and remove and clearAll delete
 * from both stores.
 */
package com.tortatix.app.picisx.core.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DirtyManager {

    private static final String Dirty = "dirty";
    private SharedPreferences mSP;
    private Map<String, SyncWrapper> mDirtyCache;
    private Context mContext;
    private Editor mEditor;
    private ApiClient mNetHelper;

    /**
     * Created by the first getInstance caller and shared afterwards; getInstance is synchronized
     * so two threads cannot build two instances.
     */
    private static DirtyManager INSTANCE;

    public static synchronized DirtyManager getInstance(Context context){
        if(INSTANCE == null){
            INSTANCE = new DirtyManager(context);
        }
        return  INSTANCE;
    }

    private DirtyManager(Context context){
        // The application context is kept, so the singleton holds no Activity.
        mContext = context.getApplicationContext();
        mSP = context.getSharedPreferences(Dirty, Context.MODE_PRIVATE);
        mEditor = mSP.edit();
        // The map is read from the file only here; saveSync, remove and clearAll keep both stores
        // in step afterwards.
        mDirtyCache = getDirtySp();
    }

    private Map<String, SyncWrapper> getDirtySp(){
        Map<String, SyncWrapper> dirtyCache = new HashMap<String, SyncWrapper>();
        Map<String, ?> sp = mSP.getAll();
        for(Entry<String, ?> entry : sp.entrySet()){
            // Every value is read as a String, matching saveSync's putString; a key whose tag
            // matches no case is mapped to null.
            dirtyCache.put(entry.getKey(), fromJsonStr(entry.getKey(), (String) entry.getValue()));
        }
        return dirtyCache;
    }

    private SyncWrapper fromJsonStr(String key, String value){
        // The part before the first colon picks the class, e.g. "like:272" gives "like" and
        // LikeSync.
        String type = key.split(DIVIDER)[0];
        SyncWrapper result = null;
        switch (type){
            case SUBSCRIBE_TAG:
                result = BasicSyncWrapper.fromJson(value, SubscribeSync.class);
                break;
            case LIKE_TAG:
                result = BasicSyncWrapper.fromJson(value, LikeSync.class);
                break;
            case GenderSync.TAG:
                result = BasicSyncWrapper.fromJson(value, GenderSync.class);
                break;
            case NickNameSync.TAG:
                result = BasicSyncWrapper.fromJson(value, NickNameSync.class);
                break;
            case SignatureSync.TAG:
                result = BasicSyncWrapper.fromJson(value, SignatureSync.class);
                break;
        }
        return result;
    }

    public int getSize(){
        return mDirtyCache.size();
    }

    public void saveSync(SyncWrapper syncObj){
        // Saving a record with the same tag and key overwrites the earlier entry in both stores,
        // so only the latest change per key is queued.
        String key = generateKey(syncObj);
        mDirtyCache.put(key, syncObj);
        mEditor.putString(key, syncObj.toJson()).commit();
        // Sends right away with isPost true; this uses the quota the same way as any other
        // syncToNet call.
        syncToNet(true);
    }

    /**
     * The key must be the full stored form, tag included, e.g. "sub:23".
     */
    public void remove(String key){
        mDirtyCache.remove(key);
        mEditor.remove(key).commit();
    }


    private static final String DIVIDER = ":";
    private static final String SUBSCRIBE_TAG = "sub";
    private static final String LIKE_TAG = "like";
    private String getTag(SyncWrapper sw){
        String tag;
        // LikeSync is checked first, so a like is tagged "like" whatever its getTag returns.
        if(sw instanceof LikeSync){
            tag = LIKE_TAG;
        }else if(sw.getTag() != null){
            tag = sw.getTag();
        }else{
            tag = SUBSCRIBE_TAG;
        }
        return tag;
    }

    /**
     * A like for item 5 by user "u" gives 31*5 + "u".hashCode() = 155 + 117 = 272, so the key is
     * "like:272". A record with its own getTag() uses that; anything else is tagged "sub".
     */
    private String generateKey(SyncWrapper syncObj) {
        return getTag(syncObj) + DIVIDER + syncObj.getKey();
    }

    /**
     * Entries are not removed here. With a quota of 2 and five entries, two calls are made, in the
     * map's iteration order; a quota of 0 or less sends nothing.
     */
    public void syncToNet(boolean isPost){
        if(mNetHelper == null)
            mNetHelper = ApiClient.getInstance(mContext);
        if(!mNetHelper.shouldSync()) return;
        int dirtyQuota = mNetHelper.getRemainingQuota();
        int requestCount = 0;

        Set<Entry<String, SyncWrapper>> caches = mDirtyCache.entrySet();
        for(Entry<String, SyncWrapper> cache : caches){
            if(requestCount >= dirtyQuota) break;
            makeSyncCall(cache.getKey(), cache.getValue(), isPost);
            requestCount++;
        }
    }

    /**
     * Works out to "sub:23": SubscribeSync has a fixed key and a null tag, so at most one
     * subscription entry exists.
     */
    private static final String SUB_DIRTY_KEY = SUBSCRIBE_TAG + DIVIDER + SubscribeSync.DIRTY_KEY;
    /** Profile edits (nickname, gender, signature) each post their one field here. */
    private static final String PROFILE_SERVICE = "usr/update_info";
    /**
     * The tag segment of the key chooses the form body and service; a tag matching no case leaves
     * the service empty and the body null.
     */
    private void makeSyncCall(String key, SyncWrapper syncObj, boolean isPost) {
        String service = "";
        String[] keySeg = key.split(DIVIDER);
        RequestBody requestBody = null;
        switch (keySeg[0]){
            case SUBSCRIBE_TAG:
                SubscribeSync sub = (SubscribeSync) syncObj;
                // Tag ids go as one comma-joined field built by getRequestSubStr.
                requestBody = new FormEncodingBuilder()
                        .add("tag_ids", sub.getRequestSubStr())
                        .build();
                service = "usr/sub_tags";
                break;
            case LIKE_TAG:
                LikeSync like = (LikeSync) syncObj;

                // "cancel" is true when the like is being withdrawn
                requestBody = new FormEncodingBuilder().add("gallery_id", like.itemId + "")
                                .add("cancel", (like.like ? false : true) + "")
                                .build();
                service = "usr/zan";
                break;
            case GenderSync.TAG:
                requestBody = new FormEncodingBuilder().add("gender", ((GenderSync) syncObj).gender + "").build();
                service = PROFILE_SERVICE;
                break;
            case NickNameSync.TAG:
                requestBody = new FormEncodingBuilder().add("nickname", ((NickNameSync) syncObj).nickName).build();
                service = PROFILE_SERVICE;
                break;
            case SignatureSync.TAG:
                requestBody = new FormEncodingBuilder().add("signature", ((SignatureSync) syncObj).signature).build();
                service = PROFILE_SERVICE;
                break;
        }
        // The stored key goes along with the request.
        mNetHelper.cancelAndRequest(service, requestBody, key, isPost);
    }

    /**
     * True only when the user is logged in, a subscription entry is queued and its list is not
     * empty.
     */
    public boolean isSubscribesDirty(){
        SubscribeSync sub = getDirtySubscribes();
        boolean isLogin = UserSession.getInstance(mContext).isLoggedIn();
        return isLogin && sub != null && !CommonUtils.isCollectionEmpty(sub.list);
    }

    public SubscribeSync getDirtySubscribes() {
        return (SubscribeSync) mDirtyCache.get(SUB_DIRTY_KEY);
    }

    public LikeSync getDirtyLikeSync(int itemId, String userId){
        // A probe with only item and user is enough, because the key depends only on those two
        // fields.
        return (LikeSync) mDirtyCache.get(generateKey(new LikeSync(itemId, userId)));
    }

    public void clearAll() {
        mDirtyCache.clear();
        mEditor.clear().commit();
    }
}
