/*
 * Gson-mapped, Serializable user account and profile, with login token, login flags and profile
 * fields. equals and hashCode agree on uid, nickName and avatar, so a user with a new token or
 * gender still equals the old one. The copy constructor carries over only the identity and session
 * fields.
 */
package com.tortatix.app.picisx.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tortatix.app.picisx.util.CommonUtils;

import java.io.Serializable;

/**
 * 用户信息
 */
public class User implements Serializable {
    /**微信*/
    public static final int WX = 1;
    /**微博*/
    public static final int SINA = 2;
    /**QQ*/
    public static final int QQ = 3;

    @Expose
    @SerializedName("_id")
    public String uid;
    @Expose
    @SerializedName("nickname")
    public String nickName;
    @Expose
    public String avatar;
    @Expose
    @SerializedName("app_token")
    public String token;
    @Expose
    @SerializedName("is_majia")
    public boolean isThirdAccount;
    @Expose
    public boolean hasLogin;
    @Expose
    public int loginType;
    @Expose
    public String mobile;
    @Expose
    public String signature;
    /**
     * 1 man, 2 woman, 0 unknown.
     */
    @Expose
    public int gender;
    /**
     * Set by the server on a first social login.
     */
    @Expose
    @SerializedName("is_new")
    public boolean isNew;

    public User() {
    }

    public User(String uid) {
        this.uid = uid;
    }

    /**
     * Copies uid, nickName, avatar, token and hasLogin; every other field stays at its default,
     * such as gender 0 and isThirdAccount false.
     */
    public User(User user) {
        uid = user.uid;
        nickName = user.nickName;
        avatar = user.avatar;
        token = user.token;
        hasLogin = user.hasLogin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Any value other than 1 or 2, not only 0, reads as unknown; gender 5 gives 未知.
     */
    public String getGenderStr() {
        return gender == 1 ? "男" : gender == 2 ? "女" : "未知";
    }

    public boolean isHasLogin() {
        return hasLogin;
    }

    public void setHasLogin(boolean hasLogin) {
        this.hasLogin = hasLogin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        // Null-safe comparison: two null uids count as equal, while a null and a non-null do not,
        // and the same holds for nickName and avatar.
        return !(uid != null ? !uid.equals(user.uid) : user.uid != null)
                && !(nickName != null ? !nickName.equals(user.nickName) : user.nickName != null)
                && !(avatar != null ? !avatar.equals(user.avatar) : user.avatar != null);

    }

    @Override
    public int hashCode() {
        // Example: uid "a" (hash 97) with null nickName and avatar gives 97 × 31 × 31 = 93217.
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "User{" +
                "uid='" + CommonUtils.toNonEmptyString(uid) + '\'' +
                ", nickName='" + CommonUtils.toNonEmptyString(nickName) + '\'' +
                ", avatar='" + CommonUtils.toNonEmptyString(avatar) + '\'' +
                ", token='" + CommonUtils.toNonEmptyString(token) + '\'' +
                ", isThirdAccount=" + isThirdAccount +
                ", hasLogin=" + hasLogin +
                ", loginType=" + loginType +
                '}';
    }
}
