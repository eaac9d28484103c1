/*
 * Test screen that loads two images through ImageLoader.GLIDE. The first image uses a progress
 * listener that logs every report and shows one toast once more than half has arrived. The second
 * is a plain load. Intent extras can replace either URL.
 */
package com.tortatix.app.picisx.ui.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.tortatix.customview.util.ToastManager;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.manager.ImageLoader;
import com.tortatix.app.picisx.glide.integration.net.ProgressListener;
import com.tortatix.customview.util.Logger;
import com.tortatix.customview.util.ViewInject;
import com.tortatix.customview.util.ViewInjector;

/**
 * The class-level annotation supplies the layout, and the field annotations name the views that
 * ViewInjector fills.
 */
@ViewInject(id = R.layout.activity_test_glide)
public class TestGlideActivity extends AppCompatActivity {

    @ViewInject(id = R.id.glide_image1)
    private ImageView progressImageView;

    @ViewInject(id = R.id.glide_image2)
    private ImageView commonImageView;

    public static Intent createIntent(Context context) {
        return new Intent(context, TestGlideActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image fields stay null until this call, so the loads below must come after it.
        ViewInjector.injectActivity(this, this);
        final String glideUrl1 = imageUrl("glide_url1", "http://www.sinaimg.cn/dy/slidenews/1_img/2015_42/65716_620899_482955.jpg");
        ProgressListener progressListener = new ProgressListener() {
            // Becomes false after the first toast, so crossing half only toasts once.
            boolean firstReport = true;

            // Bound to the main looper, so the toast is shown on the main thread whatever thread
            // onProgress runs on.
            private Handler mainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    ToastManager.getInstance(TestGlideActivity.this).show("true", false);
                }
            };

            @Override
            public void onProgress(String imageUrl, long bytesRead, long totalBytes) {
                Logger.error("Glide", "current = " + bytesRead + ", total = " + totalBytes);
                // For example, 600 of 1000 bytes gives 0.6, which sends the message. A totalBytes
                // of 0 gives Infinity and fires as soon as any byte arrives, while 0 of 0 gives
                // NaN and never fires.
                if (firstReport && ((float) bytesRead / totalBytes) > 0.5f) {
                    mainHandler.sendEmptyMessage(1);
                    firstReport = false;
                }
            }
        };

        ImageLoader.GLIDE.loadProgressWebImage(this, glideUrl1, progressImageView, progressListener);

        final String glideUrl2 = imageUrl("glide_url2", "http://www.sinaimg.cn/dy/slidenews/1_img/2015_42/2841_622072_306549.jpg");
        ImageLoader.GLIDE.loadCommonImage(this, glideUrl2, commonImageView);
    }

    /**
     * Setting: the intent extra of that name (am start --es glide_url1 URL) points the image at another server,
     * such as the local API server's /files/; without it the URL as written is loaded.
     */
    private String imageUrl(String extra, String url) {
        String setting = getIntent().getStringExtra(extra);
        // Only a missing extra falls back to the given URL. An empty extra is returned as it is,
        // and ImageLoader then shows the placeholder instead of loading.
        return setting != null ? setting : url;
    }
}
