/*
 * A pending like or unlike of one item by one user. Only itemId and userId take part in equals and
 * hashCode, and through getKey in the stored key, so a later change for the same pair replaces the
 * earlier one.
 */
package com.tortatix.app.picisx.core.sync;

import com.google.gson.annotations.Expose;

public class LikeSync extends BasicSyncWrapper<LikeSync> {
    @Expose
    public int itemId;
    @Expose
    public String userId;
    @Expose
    public boolean like;
    @Expose
    public long timeline;

    /**
     * Needed by Gson when reading a record back.
     */
    public LikeSync(){}

    public LikeSync(int itemId, String userId, boolean like, long timeline){
        this.itemId = itemId;
        this.userId = userId;
        this.like = like;
        this.timeline = timeline;
    }

    /**
     * Builds a lookup probe: like stays false and timeline 0.
     */
    public LikeSync(int itemId, String userId){
        this.itemId = itemId;
        this.userId = userId;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj == null || getClass() != obj.getClass()) return false;
        LikeSync other = (LikeSync) obj;
        if(itemId != other.itemId) return false;
        if(userId != null ? !userId.equals(other.userId) : other.userId != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = itemId;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }
}
