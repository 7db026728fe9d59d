// Stand-in for the NetEase IM UIKit: what a tap on a contact does (set by the app).
package com.netease.nim.uikit.api.model;

import android.content.Context;

public interface ContactEventListener {
    void onItemClick(Context context, String account);
}
