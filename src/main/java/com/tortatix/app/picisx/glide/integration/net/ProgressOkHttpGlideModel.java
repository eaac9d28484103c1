package com.tortatix.app.picisx.glide.integration.net;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class ProgressOkHttpGlideModel implements GlideModule {

    private ProgressListener progressListener;

    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Registers the progress loader factory for GlideUrl models that yield
        // InputStream. The builder hook above does nothing.
        glide.register(GlideUrl.class,
                InputStream.class,
                new ProgressModelLoader.ProgressModelLoaderFactory());
    }
}
