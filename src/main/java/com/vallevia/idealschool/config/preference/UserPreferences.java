/*
 * Keeps the notification on/off toggle and the status-bar notification config in shared
 * preferences. Every call reopens the preferences file named after the current IM account, so the
 * values follow whichever account is signed in. The config is stored as a Java-serialized object,
 * Base64-encoded into one string. getStatusConfig reverses that encoding, and setStatusConfig
 * writes or removes it.
 */
package com.vallevia.idealschool.config.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.vallevia.idealschool.IdealSchoolCache;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The user's notification settings, kept in their own preferences file.
 */
public class UserPreferences {
    private static final String KEY_NOTIFICATION_TOGGLE = "KEY_NOTIFICATION_TOGGLE";
    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "KEY_STATUS_BAR_NOTIFICATION_CONFIG";

    /** 消息提醒开关，默认开启 */
    public static boolean getNotificationToggle() {
        return getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    /** The stored status-bar settings, or null when none were stored (or they cannot be read). */
    public static StatusBarNotificationConfig getStatusConfig() {
        // A missing key means nothing was ever stored, so null is returned without trying to
        // decode anything.
        String data = getSharedPreferences().getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)))) {
            return (StatusBarNotificationConfig) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores the settings; null removes them. */
    public static void setStatusConfig(StatusBarNotificationConfig config) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (config == null) {
            editor.remove(KEY_STATUS_BAR_NOTIFICATION_CONFIG);
        } else {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(config);
                out.close();
                editor.putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
            } catch (Exception e) {
                // On a serialization failure this returns before commit, so the previously stored
                // value is left unchanged.
                return;
            }
        }
        // commit writes synchronously, so a getStatusConfig call right after this one reads the
        // new value.
        editor.commit();
    }

    private static SharedPreferences getSharedPreferences() {
        // The file name carries the account, so account "abc" reads "IdealSchool.abc". Each
        // account therefore has separate settings.
        return IdealSchoolCache.getContext().getSharedPreferences("IdealSchool." + IdealSchoolCache.getNIMAccount(), Context.MODE_PRIVATE);
    }
}
