/*
 * Loads the URL from the intent into a full-screen WebView. A URL under STATIC_HOST has that
 * prefix replaced by the static_base_url setting, so callers can keep one fixed address.
 */
package com.tortatix.app.picisx.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;

/**
 * Shows one web page, such as the terms of service, inside the app.
 */
public class CommonWebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    /**
     * Host of the app's static pages as the callers name it; the setting static_base_url says
     * where that host is served.
     */
    private static final String STATIC_HOST = "http://cdn.static.example/";

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links open in this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Example: STATIC_HOST followed by terms.html becomes static_base_url followed by
        // terms.html; other URLs load unchanged.
        if (url != null && url.startsWith(STATIC_HOST)) {
            url = getString(R.string.static_base_url) + url.substring(STATIC_HOST.length());
        }
        webView.loadUrl(url);
    }
}
