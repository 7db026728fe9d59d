/*
 * Answers WebView resource requests from an OkHttp client whose disk cache lives in the app's
 * cache directory. interceptRequest keeps only http(s) GETs, copies the page's request headers,
 * and forces a cache-only answer when there is no connection. It then turns the OkHttp response
 * into a WebResourceResponse carrying its MIME type, charset, status, reason and headers. A null
 * return at any step hands the request back to the WebView to load itself. Instances come only
 * from Builder.
 */
package com.vallevia.idealschool;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ren.yale.android.cachewebviewlib.WebViewRequestInterceptor;
import ren.yale.android.cachewebviewlib.utils.NetUtils;

/**
 * Answers the WebViews' GET requests through an OkHttp client on the web cache that
 * WebViewCacheHelper fills ("CacheWebViewCache" in the app cache directory, 100 MB). Offline, only
 * cached resources are answered; a resource missing from the cache is left to the WebView.
 */
public class MyWebViewCacheInterceptor implements WebViewRequestInterceptor {

    /**
     * Application context from Builder; used for the cache directory and the connectivity check.
     */
    private final Context context;

    private final OkHttpClient client;

    private MyWebViewCacheInterceptor(Builder builder) {
        this.context = builder.context;
        File cacheDir = new File(context.getCacheDir().toString(), "CacheWebViewCache");
        // HttpCacheInterceptor is added as a network interceptor so the Cache-Control it writes on
        // forced responses is what OkHttp's cache stores; the 20-second limits apply to connecting
        // and to each read.
        this.client = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, 100 * 1024 * 1024))
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addNetworkInterceptor(new HttpCacheInterceptor())
                .build();
    }

    @Override
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString(), request.getRequestHeaders());
    }

    @Override
    public WebResourceResponse interceptRequest(String url) {
        return interceptRequest(url, null);
    }

    private WebResourceResponse interceptRequest(String url, Map<String, String> headers) {
        // data:, file: and other non-network schemes are left to the WebView.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
            // With FORCE_CACHE, OkHttp serves a cached copy even when it is stale and never
            // touches the network.
            if (!NetUtils.isConnected(context)) {
                builder.cacheControl(CacheControl.FORCE_CACHE);
            }
            Response response = client.newCall(builder.build()).execute();
            // 504 is OkHttp's answer for a resource that is neither cached nor reachable.
            if (response.code() == 504 && response.networkResponse() == null) {
                response.close();
                return null;
            }
            CacheWebViewLog.d(String.format("%s: %s", response.cacheResponse() != null ? "from cache" : "from server", url), true);

            MediaType type = response.body().contentType();
            // For "text/css; charset=utf-8" this gives mime "text/css" and encoding "UTF-8"; with
            // no Content-Type both fall back to text/html and UTF-8.
            String mime = type == null ? "text/html" : type.type() + "/" + type.subtype();
            String encoding = type == null || type.charset() == null ? "UTF-8" : type.charset().name();
            WebResourceResponse webResponse = new WebResourceResponse(mime, encoding, response.body().byteStream());
            // WebResourceResponse rejects an empty reason phrase, and HTTP/2 responses carry none,
            // so "OK" is used in that case.
            String reason = TextUtils.isEmpty(response.message()) ? "OK" : response.message();
            webResponse.setStatusCodeAndReasonPhrase(response.code(), reason);
            Map<String, String> responseHeaders = new HashMap<>();
            // Only one value is kept per header name, since the WebView takes a plain map.
            for (String name : response.headers().names()) {
                responseHeaders.put(name, response.header(name));
            }
            webResponse.setResponseHeaders(responseHeaders);
            return webResponse;
        } catch (IOException e) {
            return null;
        }
    }

    public static class Builder implements WebViewRequestInterceptor.Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public WebViewRequestInterceptor build() {
            return new MyWebViewCacheInterceptor(this);
        }
    }
}
