// Stand-in for the NetEase IM UIKit: the app's location source; the stand-in sends no location messages.
package com.netease.nim.uikit.api.model;

public interface LocationProvider {
}
