package com.tortatix.app.picisx.glide.integration.net;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Loads GlideUrl models through OkHttp and reports the bytes read to a ProgressListener.
 */
public class ProgressModelLoader implements StreamModelLoader<GlideUrl> {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final ProgressListener listener;

    public ProgressModelLoader(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new ProgressFetcher(model, listener);
    }

    private static class ProgressFetcher implements DataFetcher<InputStream> {
        private final GlideUrl url;
        private final ProgressListener listener;
        private volatile Call call;
        private ResponseBody body;

        ProgressFetcher(GlideUrl url, ProgressListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            Request.Builder builder = new Request.Builder().url(url.toStringUrl());
            for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            call = CLIENT.newCall(builder.build());
            Response response = call.execute();
            body = response.body();
            if (!response.isSuccessful()) {
                throw new IOException("Request failed with code: " + response.code());
            }
            final long total = body.contentLength();
            return new FilterInputStream(body.byteStream()) {
                private long read;

                @Override
                public int read() throws IOException {
                    int b = super.read();
                    report(b < 0 ? -1 : 1);
                    return b;
                }

                @Override
                public int read(byte[] buffer, int offset, int count) throws IOException {
                    int n = super.read(buffer, offset, count);
                    report(n);
                    return n;
                }

                private void report(int n) {
                    if (n > 0 && listener != null) {
                        read += n;
                        listener.onProgress(url.toStringUrl(), read, total);
                    }
                }
            };
        }

        @Override
        public void cleanup() {
            if (body != null) {
                try {
                    body.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public String getId() {
            return url.getCacheKey();
        }

        @Override
        public void cancel() {
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * Registered by ProgressOkHttpGlideModel for every GlideUrl load; reports to no listener.
     */
    public static class ProgressModelLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new ProgressModelLoader(null);
        }

        @Override
        public void teardown() {
        }
    }
}
