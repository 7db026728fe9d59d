package com.vallevia.idealschool.mixpush;

import android.app.NotificationManager;
import android.content.Context;

import com.vallevia.idealschool.IdealSchoolCache;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;

import java.util.Map;

/**
 * 自定义推送消息处理
 */
public class IdealSchoolMixPushMessageHandler implements MixPushMessageHandler {

    /**
     * Leaves the tap to the SDK, which opens the launcher; WelcomeActivity then reads the push
     * payload from the intent.
     */
    @Override
    public boolean onNotificationClicked(Context context, Map<String, String> payload) {
        return false;
    }

    /** 清除本应用的所有通知 */
    @Override
    public boolean cleanMixPushNotifications(int pushType) {
        Context context = IdealSchoolCache.getContext();
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancelAll();
            }
        }
        return true;
    }
}
