// Stand-in for WebViewCacheInterceptorInst of the CacheWebView library (ren.yale.android.cachewebviewlib,
// not served by any registry): the process-wide interceptor that WebViews hand their requests to.
// Until init() runs it intercepts nothing.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

public class WebViewCacheInterceptorInst implements WebViewRequestInterceptor {

    private static volatile WebViewCacheInterceptorInst sInstance;

    private WebViewRequestInterceptor mInterceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        if (sInstance == null) {
            synchronized (WebViewCacheInterceptorInst.class) {
                if (sInstance == null) {
                    sInstance = new WebViewCacheInterceptorInst();
                }
            }
        }
        return sInstance;
    }

    public void init(WebViewRequestInterceptor.Builder builder) {
        if (builder != null) {
            mInterceptor = builder.build();
        }
    }

    @Override
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return mInterceptor == null ? null : mInterceptor.interceptRequest(request);
    }

    @Override
    public WebResourceResponse interceptRequest(String url) {
        return mInterceptor == null ? null : mInterceptor.interceptRequest(url);
    }
}
