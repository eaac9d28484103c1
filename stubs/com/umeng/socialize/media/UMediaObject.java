// Stand-in for Umeng social SDK 4.x's UMediaObject (vendor SDK, not served): a media item attached to a share.
package com.umeng.socialize.media;

public interface UMediaObject {
    String toUrl();
}
