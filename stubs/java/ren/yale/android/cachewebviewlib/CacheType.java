// Stand-in for CacheType of the CacheWebView library (ren.yale.android.cachewebviewlib, not served by
// any registry): how a web resource may be answered. Its ordinal travels as a request header value.
package ren.yale.android.cachewebviewlib;

public enum CacheType {
    /** Follow the HTTP cache headers of the response. */
    NORMAL,
    /** Keep and answer from the cache whatever the response headers say. */
    FORCE
}
