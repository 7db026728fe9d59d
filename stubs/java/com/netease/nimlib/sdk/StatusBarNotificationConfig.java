// Stand-in for the NetEase IM SDK (not served by any registry): settings of the status-bar message notice (no notices are shown).
package com.netease.nimlib.sdk;

import android.app.Activity;

import java.io.Serializable;

public class StatusBarNotificationConfig implements Serializable {
    public int notificationSmallIconId;
    public Class<? extends Activity> notificationEntrance;
}
