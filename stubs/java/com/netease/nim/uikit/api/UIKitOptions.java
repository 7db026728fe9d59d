// Stand-in for the NetEase IM UIKit: options given to NimUIKit.init.
package com.netease.nim.uikit.api;

public class UIKitOptions {
    /** Folder for the UIKit's own files (picked images and the like). */
    public String appCacheDir;
}
