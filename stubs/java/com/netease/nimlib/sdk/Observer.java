// Stand-in for the NetEase IM SDK (not served by any registry): listener of SDK events (delivered on the main looper).
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
