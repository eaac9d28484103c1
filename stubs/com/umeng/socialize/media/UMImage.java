// Stand-in for Umeng social SDK 4.x's UMImage (vendor SDK, not served): an image, by URL, attached to a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    @Override
    public String toUrl() {
        return url;
    }
}
