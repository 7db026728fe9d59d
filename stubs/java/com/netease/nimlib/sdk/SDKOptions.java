// Stand-in for the NetEase IM SDK (not served by any registry): start-up options given to NIMClient.init (no network or storage is set up from them).
package com.netease.nimlib.sdk;

public class SDKOptions {
    public String sdkStorageRootPath;
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
