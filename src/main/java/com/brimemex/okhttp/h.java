package com.brimemex.okhttp;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Stand-in for the OkHttp 1.x OkHttpClient that was shaded into this package (1.x clashes with the OkHttp 2.x the
 * app uses): the members HttpRequester calls, handed on to OkHttp 2.x and its OkUrlFactory.
 */
public class h {
    private final OkHttpClient client = new OkHttpClient();

    /** setResponseCache */
    public h a(e cache) {
        client.setCache(cache.cache);
        return this;
    }

    /** setProxy */
    public h a(Proxy proxy) {
        client.setProxy(proxy);
        return this;
    }

    /** open */
    public HttpURLConnection a(URL url) {
        return new OkUrlFactory(client).open(url);
    }
}
