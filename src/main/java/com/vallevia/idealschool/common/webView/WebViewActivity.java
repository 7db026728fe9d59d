/*
 * Opens a screen that loads one URL in a WebView under a toolbar; start packs the URL and title
 * into the intent extras that onCreate reads back.
 */
package com.vallevia.idealschool.common.webView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.vallevia.idealschool.R;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * Shows one web page under a toolbar with the given title.
 */
public class WebViewActivity extends UI {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);

        ToolBarOptions options = new NimToolBarOptions();
        // A missing title extra leaves the toolbar title null.
        options.titleString = getIntent().getStringExtra(EXTRA_TITLE);
        setToolBar(R.id.toolbar, options);

        WebView webView = findView(R.id.web_view_activity_webview);
        // JavaScript is enabled so pages that rely on scripts run inside the view.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser; resources go through the web cache.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // A null from the library's shared interceptor lets the WebView load the resource
                // itself.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }
        });
        // The URL is loaded only after the client is set, so the first page's resources already
        // pass through the interceptor.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
