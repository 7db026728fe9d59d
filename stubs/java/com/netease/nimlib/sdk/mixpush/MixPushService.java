// Stand-in for the NetEase IM SDK (not served by any registry): third-party push: recognises an FCM notice tap and reads its data payload.
package com.netease.nimlib.sdk.mixpush;

import android.content.Intent;

public interface MixPushService {
    /** True for an activity intent started by a tap on an FCM notice (it carries google.message_id). */
    boolean isFCMIntent(Intent intent);

    /** The notice's data keys (the intent's string extras other than google.*) as a JSON object string. */
    String parseFCMPayload(Intent intent);
}
