/*
 * Image model filled from JSON or the constructor that exposes one display URL, preferring the
 * WebP address. Identity rests on the plain url field only. isAnimation combines an explicit flag
 * with the type string, and statue tracks loading progress with the NO_LOAD, LOADING and LOADED
 * codes.
 */
package com.tortatix.app.picisx.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tortatix.app.picisx.util.CommonUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 图片
 */
public class Image implements Serializable{
    /**
     * Values compared against type, which Gson fills from img_type; GIF and WEBP make isAnimation
     * true.
     */
    public static final String GIF = "gif";// gif
    public static final String WEBP = "webp";// webp
    public static final String PNG = "png";// png
    public static final String JPG = "jpg";// jpg

    @Expose
    @SerializedName("created_at")
    public long timeline;
    @Expose
    public int height;
    @Expose
    public int width;
    @Expose
    private String url;
    @Expose
    @SerializedName("url_webp")
    private String webpUrl;
    @Expose
    @SerializedName("img_type")
    public String type;

    @Deprecated// 图片是否已经显示过了
    public boolean displayed;
    private boolean isAnimation;

    /**
     * Starts at NO_LOAD (0) as the int default; any value outside the three codes prints as
     * not_load.
     */
    public int statue;
    public static final int NO_LOAD = 0;
    public static final int LOADING = 1;
    public static final int LOADED = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface STATUE {

    }

    /**
     * Falls back from webpUrl to url to an empty string, so callers never get null; an image with
     * url "a.jpg" and an empty webpUrl returns "a.jpg".
     */
    public String getUrl() {
        return !TextUtils.isEmpty(webpUrl) ?
                webpUrl : (!TextUtils.isEmpty(url) ? url : "");
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebpUrl(String webpUrl) {
        this.webpUrl = webpUrl;
    }

    public Image(String url, String webpUrl, int width, int height, boolean isAnim) {
        this.height = height;
        this.width = width;
        this.webpUrl = webpUrl;
        this.url = url;
        this.isAnimation = isAnim;
    }

    /**
     * Compares only url and not webpUrl, so two images with the same url but different WebP
     * addresses are equal; hashCode hashes the same field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Image image = (Image) o;

        return !(url != null ? !url.equals(image.url) : image.url != null);

    }

    @Override
    public String toString() {
        return "Image{" +
                "timeline=" + timeline +
                ", height=" + height +
                ", width=" + width +
                ", url='" + CommonUtils.toNonEmptyString(url) + '\'' +
                ", webpUrl='" + CommonUtils.toNonEmptyString(webpUrl) + '\'' +
                ", type='" + type + '\'' +
                ", statue=" + getStatueStr() +
                ", isAnimation=" + isAnimation +
                '}';
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }

    /**
     * Example: an image built with isAnim false and type "webp" still reports true.
     */
    public boolean isAnimation() {
        return isAnimation || GIF.equals(type) || WEBP.equals(type);
    }

    private String getStatueStr() {
        String value;
        switch (statue) {
            case LOADING:
                value = "loading";
                break;
            case LOADED:
                value = "loaded";
                break;
            default:
                value = "not_load";
        }
        return value;
    }
}
