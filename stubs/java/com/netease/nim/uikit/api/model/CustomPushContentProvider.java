// Stand-in for the NetEase IM UIKit: the app's push text for outgoing messages; the stand-in sends no pushes.
package com.netease.nim.uikit.api.model;

public interface CustomPushContentProvider {
}
