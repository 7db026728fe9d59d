// Stand-in for the NetEase IM SDK (not served by any registry): the app's handler of taps on third-party push notices.
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import java.util.Map;

public interface MixPushMessageHandler {
    /** Return true when the app handled the tap itself. */
    boolean onNotificationClicked(Context context, Map<String, String> payload);

    /** Return true when the app cleared the notices of that push type itself. */
    boolean cleanMixPushNotifications(int pushType);
}
