/*
 * Carries the result of a successful image upload, an image token and a URL, which Gson maps from
 * the JSON keys img_token and url.
 */
package com.tortatix.app.picisx.ui.gallery.post;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 上传图片返回后的成功实体
 */
public class ImgUpLoadSucBean implements Serializable {
    @Expose
    @SerializedName(value = "img_token")
    private String img_token;
    @Expose
    @SerializedName(value = "url")
    private String url;

    public ImgUpLoadSucBean(String img_token, String url) {
        this.img_token = img_token;
        this.url = url;
    }

    /**
     * Returns the value read from the img_token key.
     */
    public String getToken() {
        return img_token;
    }

    public void setImg_token(String img_token) {
        this.img_token = img_token;
    }
}
