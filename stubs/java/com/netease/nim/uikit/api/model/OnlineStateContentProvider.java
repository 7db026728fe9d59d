// Stand-in for the NetEase IM UIKit: the app's text for an account's online state, shown under the chat title.
package com.netease.nim.uikit.api.model;

public interface OnlineStateContentProvider {
    String getDetailDisplay(String account);
}
