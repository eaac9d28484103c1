package com.brimemex.okhttp;

import com.squareup.okhttp.Cache;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the OkHttp 1.x HttpResponseCache that was shaded into this package: an OkHttp 2.x disk cache.
 */
public class e {
    final Cache cache;

    public e(File directory, long maxSize) throws IOException {
        cache = new Cache(directory, maxSize);
    }
}
