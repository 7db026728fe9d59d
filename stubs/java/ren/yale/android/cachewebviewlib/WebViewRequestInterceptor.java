// Stand-in for the request interceptor type of the CacheWebView library (ren.yale.android.cachewebviewlib,
// not served by any registry): answers a WebView's resource requests, from its cache where it can.
// The app's MyWebViewCacheInterceptor implements it and its Builder builds one.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

public interface WebViewRequestInterceptor {

    /** The response for a WebView request, or null to let the WebView load it itself. */
    WebResourceResponse interceptRequest(WebResourceRequest request);

    /** The response for a GET of this URL, or null to let the WebView load it itself. */
    WebResourceResponse interceptRequest(String url);

    /** Makes the interceptor that WebViewCacheInterceptorInst.init installs. */
    interface Builder {
        WebViewRequestInterceptor build();
    }
}
