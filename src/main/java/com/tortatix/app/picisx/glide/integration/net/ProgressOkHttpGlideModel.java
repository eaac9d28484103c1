package com.tortatix.app.picisx.glide.integration.net;

import android.content.Context;

import com.bumptech.glide.l;
import com.bumptech.glide.m;

import java.io.InputStream;

public class ProgressOkHttpGlideModel implements com.bumptech.glide.d.a {

    private ProgressListener progressListener;

    @Override
    public void a(Context context, m glideBuilder) {
    }

    @Override
    public void a(Context context, l glide) {
        // Registers the progress loader factory for com.bumptech.glide.load.b.d models that yield
        // InputStream. The builder hook above does nothing.
        glide.a(com.bumptech.glide.load.b.d.class,
                InputStream.class,
                new ProgressModelLoader.ProgressModelLoaderFactory());
    }
}
