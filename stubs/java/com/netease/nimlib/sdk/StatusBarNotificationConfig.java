// Stand-in for the NetEase IM SDK (not served by any registry): settings of the status-bar message notice (only stored here; no notices are shown).
package com.netease.nimlib.sdk;

import android.app.Activity;

import java.io.Serializable;

public class StatusBarNotificationConfig implements Serializable {
    public boolean ring = true;
    public String notificationSound;
    public boolean vibrate = true;
    public boolean hideContent;
    public boolean downTimeToggle;
    public String downTimeBegin;
    public String downTimeEnd;
    public int notificationSmallIconId;
    public Class<? extends Activity> notificationEntrance;
}
