// Stand-in for the NetEase IM SDK (not served by any registry): a result known when the call returns; the callback is posted on the main looper.
package com.netease.nimlib.core;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;

public class SimpleFuture<T> implements AbortableFuture<T> {
    private final T result;
    private final int code;
    private volatile boolean aborted;
    private Runnable onAbort;

    private SimpleFuture(T result, int code) {
        this.result = result;
        this.code = code;
    }

    public static <T> SimpleFuture<T> success(T result) {
        return new SimpleFuture<>(result, ResponseCode.RES_SUCCESS);
    }

    public static <T> SimpleFuture<T> failed(int code) {
        return new SimpleFuture<>(null, code);
    }

    SimpleFuture<T> onAbort(Runnable r) {
        onAbort = r;
        return this;
    }

    @Override
    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        ImCore.post(new Runnable() {
            @Override
            public void run() {
                if (aborted) {
                    return;
                }
                if (code == ResponseCode.RES_SUCCESS) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }

    /**
     * Nothing can be cancelled, since the result is fixed when the future is made; unlike the SDK,
     * abort here only stops a callback not yet run and runs the hook.
     */
    @Override
    public boolean abort() {
        if (aborted) {
            return false;
        }
        aborted = true;
        if (onAbort != null) {
            onAbort.run();
        }
        return true;
    }
}
