// Stand-in for the NetEase IM SDK (not served by any registry): third-party push: reads the data payload of an FCM notice tap from its intent extras.
package com.netease.nimlib.core;

import android.content.Intent;
import android.os.Bundle;

import com.netease.nimlib.sdk.mixpush.MixPushService;

import org.json.JSONObject;

public class MixPushCore implements MixPushService {
    @Override
    public boolean isFCMIntent(Intent intent) {
        return intent != null && intent.hasExtra("google.message_id");
    }

    @Override
    public String parseFCMPayload(Intent intent) {
        JSONObject json = new JSONObject();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String k : extras.keySet()) {
                Object v = extras.get(k);
                if (!k.startsWith("google.") && v instanceof String) {
                    try {
                        json.put(k, v);
                    } catch (Exception ignored) {
                        // keys are non-null strings
                    }
                }
            }
        }
        return json.toString();
    }
}
