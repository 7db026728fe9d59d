// Stand-in for the NetEase IM SDK (not served by any registry): a pending result that can be aborted before its callback runs.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
