package com.vallevia.idealschool;

import com.vallevia.idealschool.apps.helper.WebViewCacheHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ren.yale.android.cachewebviewlib.CacheType;

/**
 * Network interceptor of the web cache's OkHttp client. A request marked with
 * WebViewCacheHelper.KEY_CACHE = CacheType.FORCE is kept in the cache whatever the server's cache
 * headers say; the mark itself is not sent to the server.
 */
public class HttpCacheInterceptor implements Interceptor {

    /**
     * How long a forced response stays fresh: 30 days, in seconds.
     */
    public static final int FORCE_MAX_AGE = 30 * 24 * 60 * 60;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String cacheType = request.header(WebViewCacheHelper.KEY_CACHE);
        if (cacheType != null) {
            request = request.newBuilder().removeHeader(WebViewCacheHelper.KEY_CACHE).build();
        }
        Response response = chain.proceed(request);
        if (String.valueOf(CacheType.FORCE.ordinal()).equals(cacheType) && response.isSuccessful()) {
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=" + FORCE_MAX_AGE)
                    .build();
        }
        return response;
    }
}
